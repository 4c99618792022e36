package com.miui.gallery.arch.interactor

import com.miui.gallery.arch.function.Either

/**
 * Create an interactor class which extends the [UseCase] base class
 * and implements [run]. */
abstract class UseCase<out RESULT, in PARAM> {

    /**
     * Abstract function to be implemented by derived classes. This function will
     * do the required work to complete the Use-Case scope and return value
     */
    abstract suspend fun run(params: PARAM): Either<Any, RESULT>
    /**
     * Has no members, so it can serve as PARAM when no input is needed.
     */
    class None

    /**
     * Invokes this UseCase
     * @return an [Either] holding the result of type [RESULT]
     */
    suspend operator fun invoke(params: PARAM): Either<Any, RESULT> = run(params)
}
