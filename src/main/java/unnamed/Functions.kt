package unnamed

/** A callback of one argument; Java and Kotlin lambdas both convert to it. */
fun interface OneArgFunction<in P, out R> {
    operator fun invoke(p: P): R
}

/** A callback of no argument. */
fun interface Factory0<out R> {
    operator fun invoke(): R
}

/** A callback of two arguments, e.g. (result, error). */
fun interface ResultCallback<in A, in B> {
    operator fun invoke(a: A, b: B)
}

typealias LongCallback<P, R> = (P) -> R
