/*
 * Builds failed Outcomes whose value is null and whose error is set.
 */
package result

object Outcomes {

    /**
     * Makes a failed outcome that carries [error].
     */
    fun failure(error: Throwable): Outcome = Outcome(null, error)
}
