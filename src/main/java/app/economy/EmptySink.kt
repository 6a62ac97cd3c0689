/*
 * A FlowCollector whose emit throws NullPointerException for every value.
 */
package app.economy

import kotlinx.coroutines.flow.FlowCollector

class EmptySink : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        throw NullPointerException()
    }
}
