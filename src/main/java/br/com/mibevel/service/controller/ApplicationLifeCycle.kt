package br.com.mibevel.service.controller

/**
 * What a module runs when the application starts and ends.
 */
interface ApplicationLifeCycle {
    fun onCreate()

    fun onTerminate()
}
