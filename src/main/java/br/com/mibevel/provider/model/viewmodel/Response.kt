package br.com.mibevel.provider.model.viewmodel

/**
 * State of a load that a presenter posts: data on SUCCESS, error on ERROR.
 */
class Response private constructor(val status: Status, val data: Any?, val error: Throwable?) {

    companion object {
        fun loading() = Response(Status.LOADING, null, null)

        fun success(data: Any?) = Response(Status.SUCCESS, data, null)

        fun error(error: Throwable) = Response(Status.ERROR, null, error)
    }
}
