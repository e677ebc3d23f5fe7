// Stands in for rxhttp's parsers (rxhttp.wrapper.parse): they turn an OkHttp response into a value.
package rxhttp.wrapper.parse

import okhttp3.Response
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

interface Parser<out T> {
    fun onParse(response: Response): T
}

abstract class TypeParser<T> : Parser<T> {
    /** The type argument given by the subclass, e.g. User for `object : SomeParser<User>() {}`. */
    protected val type: Type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
}
