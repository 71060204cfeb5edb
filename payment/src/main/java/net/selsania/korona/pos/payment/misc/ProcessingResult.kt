/*
 * Holds either a value or a Throwable taken from a Kotlin Result, and lets callers read it, map it
 * or turn it back into a Result. The constructor fills one of two fields and leaves the other
 * null. The companion's success and failure build instances through that same constructor.
 */
package net.selsania.korona.pos.payment.misc

class ProcessingResult<T> {
    private val data: T?
    private val error: Throwable?

    constructor(result: Result<T>) {
        if( result.isSuccess ) {
            data = result.getOrThrow()
            error = null
        } else {
            data = null
            error = result.exceptionOrNull()!!
        }
    }
    val isSuccess:Boolean get() = data != null
    val isFailure get() = error != null
    fun getOrNull(): T? {
        return this.data
    }

    /**
     * The mapping runs only on success. On failure the same Throwable is carried into a result of
     * the new type, so errors pass through chains of maps unchanged.
     */
    fun <R> mapOrError(mappingFunction:(T)->R): ProcessingResult<R> {
        return if( isSuccess ) { success(mappingFunction(data!!)) } else { failure(error!!) }
    }

    fun exceptionOrNull(): Throwable? {
        return this.error
    }

    fun getOrThrow(supplier: ()->Throwable): T {
        return if( data==null ) { throw supplier() } else { data }
    }

    fun getOrElse(supplier: ()->T): T {
        return if( data==null ) { supplier() } else { data }
    }

    fun toResult(): Result<T> {
        return if( data!=null ) { Result.success(data) } else { Result.failure(error!!) }
    }

    companion object {
        fun <T> success(data:T): ProcessingResult<T> {
            return ProcessingResult(Result.success(data))
        }
        fun <T> failure(error: Throwable): ProcessingResult<T> {
            return ProcessingResult(Result.failure(error))
        }
    }
}
