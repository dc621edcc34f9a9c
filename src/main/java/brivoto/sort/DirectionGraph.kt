/*
 * Keeps a directed graph on vertices 0 until vertexCount as adjacency lists, and returns a vertex
 * order in which every edge points forward; edges must be added before sorting.
 */
package brivoto.sort

import java.util.LinkedList
import java.util.Queue
import java.util.Vector

class DirectionGraph(private val vertexCount: Int) {
    private val adjTable = Array(vertexCount) {
        mutableListOf<Int>()
    }

    /**
     * Indices are not range-checked here, and duplicate edges are kept, each one counted
     * separately in the target's in-degree.
     */
    fun addEdge(u: Int, v: Int) {
        adjTable[u].add(v)
    }

    // Kahn's algorithm: repeatedly take vertices whose in-degree has dropped to zero
    fun topologicalSort(): Vector<Int> {
        val inDegree = IntArray(vertexCount)
        for (i in 0 until vertexCount) {
            for (node in adjTable[i]) {
                inDegree[node]++
            }
        }

        val queue: Queue<Int> = LinkedList()
        for (i in 0 until vertexCount) {
            if (inDegree[i] == 0) {
                queue.add(i)
            }
        }

        var cnt = 0
        val topOrder = Vector<Int>()
        while (queue.isNotEmpty()) {
            val u = queue.poll()
            topOrder.add(u)
            for (node in adjTable[u]) {
                --inDegree[node]
                if (inDegree[node] == 0) {
                    queue.add(node)
                }
            }

            ++cnt
        }

        // A cycle keeps its vertices' in-degrees above zero, so cnt falls short; with edges 0→1
        // and 1→0 nothing is queued and IllegalStateException is thrown.
        check(cnt == vertexCount) { "Exists a cycle in the graph" }

        return topOrder
    }
}
