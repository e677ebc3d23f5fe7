/*
 * Uploads a local file to object storage in two requests: a GET for a write token, then a POST
 * with the key, the token and the file as Base64 text. The server's reply is the stored key. Each
 * step ends the call with null on failure, since tryAwait turns an error into null rather than
 * throwing.
 */
package com.solmetec.iben.module.home.mine

import android.content.Context
import android.util.Base64
import com.solmetec.iben.entity.User
import com.solmetec.iben.network.Api
import com.solmetec.iben.network.getData
import com.solmetec.iben.network.getRequest
import com.solmetec.iben.network.postRequest
import rxhttp.tryAwait
import java.io.File

/** A write token for object storage: where to upload and the folder the key starts with. */
private data class OssToken(val securityToken: String = "", val uploadPath: String = "", val dir: String = "")

/**
 * Uploads the file at [path] to object storage with a write token from the server; the key it is kept under, or
 * null when the upload fails.
 */
suspend fun objectKey(user: User, path: String, ctx: Context): String? {
    /**
     * A missing path or a directory ends here, before any request is made.
     */
    val file = File(path).takeIf { it.isFile } ?: return null
    /**
     * Every OssToken field has a default, so a field the reply leaves out reads as "" rather than
     * null.
     */
    val token = getRequest(Api.Oss.GET_WRITE_TOKEN, hashMapOf("uid" to user.uid)).getData<OssToken>().tryAwait() ?: return null
    /**
     * Example: dir "avatar/", uid "42" and a.jpg give "avatar/42/a.jpg"; dir is joined as it
     * comes, with no separator added.
     */
    val key = "${token.dir}${user.uid}/${file.name}"
    return postRequest(
        token.uploadPath, hashMapOf(
            "objectKey" to key,
            "securityToken" to token.securityToken,
            "content" to Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)
        )
    ).getData<String>().tryAwait()
}
