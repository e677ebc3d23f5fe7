package com.solmetec.iben

import com.solmetec.iben.common.CommonApp

class App : CommonApp()
