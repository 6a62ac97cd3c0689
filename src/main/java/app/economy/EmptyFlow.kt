/*
 * A Flow whose collect throws NullPointerException instead of emitting anything.
 */
package app.economy

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class EmptyFlow : Flow<Any> {
    override suspend fun collect(collector: FlowCollector<Any>) {
        throw NullPointerException()
    }
}
