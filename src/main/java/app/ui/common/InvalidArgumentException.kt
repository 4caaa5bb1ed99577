/*
 * An open IllegalArgumentException subtype that callers can throw or extend, with a message and an
 * optional cause.
 */
package app.ui.common

open class InvalidArgumentException : IllegalArgumentException {
    constructor(message: String, kind: Int) : super(message)
    constructor(message: String?) : super(message)
    constructor(message: String?, cause: Throwable?) : super(message, cause)
}
