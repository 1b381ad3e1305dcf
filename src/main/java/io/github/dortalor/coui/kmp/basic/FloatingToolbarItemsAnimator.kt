package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.mutableIntStateOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

// Tracks which toolbar items are on screen while the set of visible keys changes, and drives
// the gap and item animations between the old and the new set.
//
// Phases: 0 = idle (committed is on screen), 1 = gap opening, 2 = items sliding.
internal class FloatingToolbarItemsAnimator(private val scope: CoroutineScope) {
    var committed: List<Any> = emptyList()
        private set
    var committedInset: Int = 0
        private set
    var animating: List<Any> = emptyList()
        private set
    var phase: Int = 0
        private set

    // Per-key slide role: -1 leaves, +1 enters, 0 carries over.
    var roles: Map<Any, Int> = emptyMap()
        private set

    var gapScale = Animatable(0f)
        private set
    var progress = Animatable(0f)
        private set
    private var targetKeys: List<Any>? = null
    private var morphJob: Job? = null
    private var rollingBack = false

    // A change of toolbar width snaps instead of animating.
    private var lastToolbarWidth = Int.MIN_VALUE

    // Keys and insets at both ends of the running transition.
    private var fromKeys: List<Any> = emptyList()
    private var toKeys: List<Any> = emptyList()
    var insetFrom: Int = 0
        private set
    var insetTo: Int = 0
        private set
    var idleCount: Int = 0
        private set
    var gapEnlarging: Boolean = false
        private set

    // Last known item for each key, so leaving items can still be drawn.
    private var lastItems: Map<Any, FloatingToolbarItem> = emptyMap()

    // Bumped whenever the animator settles; reading it subscribes the caller to those changes.
    private val settleCount = mutableIntStateOf(0)

    val settled: Int get() = settleCount.intValue

    /**
     * The comparison holds while the count is non-negative; it exists so the read subscribes the
     * caller to settles.
     */
    val phaseNow: Int get() = if (settleCount.intValue >= 0) phase else 0

    fun isTargetShown(key: Any): Boolean = targetKeys?.contains(key) == true

    private fun keysOnScreen(): Collection<Any> = if (phase == 0) committed else animating

    // The live items followed by the ones still on screen but no longer live.
    fun entries(items: List<FloatingToolbarItem>, liveKeys: List<Any>): List<FloatingToolbarItemEntry> {
        val live = liveKeys.toHashSet()
        val list = ArrayList<FloatingToolbarItemEntry>(items.size + 1)
        // liveKeys is read by the same index as items, so it needs at least as many entries.
        items.forEachIndexed { i, item ->
            list.add(FloatingToolbarItemEntry(liveKeys[i], item, false))
        }
        for (key in keysOnScreen()) {
            // The overflow marker is never kept as a stale entry.
            if (key !in live && key != FloatingToolbarOverflowKey) {
                val item = lastItems[key]
                if (item != null) {
                    list.add(FloatingToolbarItemEntry(key, item, true))
                }
            }
        }
        return list
    }

    fun rememberItems(entries: List<FloatingToolbarItemEntry>) {
        // With duplicate keys, the last entry wins.
        lastItems = entries.associate { it.key to it.item }
    }

    fun update(newTarget: List<Any>, inset: Int, growing: Boolean, toolbarWidth: Int, animate: Boolean) {
        val previous = targetKeys
        targetKeys = newTarget
        val widthChanged = toolbarWidth != lastToolbarWidth
        lastToolbarWidth = toolbarWidth
        // The first update, a non-animated one, or a new toolbar width jumps straight to the
        // target. Nothing happens when already idle on the same keys and inset.
        if (previous == null || !animate || widthChanged) {
            if (phase != 0 || committed != newTarget || committedInset != inset) {
                snapTo(newTarget, inset)
            }
            return
        }
        // An unchanged target leaves any running transition alone.
        if (newTarget == previous) return
        if (phase == 0) {
            start(newTarget, inset, growing)
            return
        }
        if (newTarget == fromKeys) {
            // Back to where the transition began: reverse it.
            if (!rollingBack) runTransition(forward = false)
            return
        }
        if (newTarget == toKeys) {
            if (rollingBack) runTransition(forward = true)
            return
        }
        // A third target: jump to the end the transition is heading for, then start anew.
        if (rollingBack) {
            snapTo(fromKeys, insetFrom)
        } else {
            snapTo(toKeys, insetTo)
        }
        start(newTarget, inset, growing)
    }

    private fun snapTo(keys: List<Any>, inset: Int) {
        morphJob?.cancel()
        morphJob = null
        // Computed before the phase is reset, because keysOnScreen reads animating only while
        // phase is not 0.
        val dropped = keysOnScreen().any { it !in keys }
        phase = 0
        rollingBack = false
        committed = keys
        committedInset = inset
        animating = emptyList()
        // Readers only need to refresh when some key left the screen; the bump runs in the scope
        // rather than inline.
        if (dropped) scope.launch { settleCount.intValue++ }
    }

    var appearingFirst: Any? = null
        private set
    var appearingLast: Any? = null
        private set
    var disappearingFirst: Any? = null
        private set
    var disappearingLast: Any? = null
        private set

    private fun start(to: List<Any>, inset: Int, growing: Boolean) {
        val old = committed
        val onScreen = ArrayList<Any>(to.size + old.size)
        onScreen.addAll(to)
        val roleMap = HashMap<Any, Int>(to.size + old.size)
        for (k in to) roleMap[k] = 1                       // entering
        val leaving = ArrayList<Pair<Any, Any?>>()
        var prevKept: Any? = null
        for (k in old) {
            if (roleMap.containsKey(k)) {
                roleMap[k] = 0                             // carry over (slide)
                prevKept = k
                continue
            }
            leaving.add(k to prevKept)
        }

        // Leaving items are rendered right after the kept item that preceded them.
        for (i in leaving.lastIndex downTo 0) {
            val (k, anchor) = leaving[i]
            // Leaving keys are inserted in reverse so that several sharing one anchor keep their
            // old order: old [A, X, Y, B] to [A, B] inserts Y at 1, then X at 1, giving [A, X, Y,
            // B]. A leaving key with no kept key before it goes to index 0.
            onScreen.add(if (anchor == null) 0 else onScreen.indexOf(anchor) + 1, k)
            roleMap[k] = -1
        }

        // Keep the overflow marker at the far end.
        if (onScreen.remove(FloatingToolbarOverflowKey)) onScreen.add(FloatingToolbarOverflowKey)

        var oldFirst = old.firstOrNull()
        var oldLast = old.lastOrNull()
        var newFirst = to.firstOrNull()
        var newLast = to.lastOrNull()
        // An end item that stays the same neither appears nor disappears at that edge.
        if (oldFirst == newFirst) {
            oldFirst = null
            newFirst = null
        }
        if (oldLast == newLast) {
            oldLast = null
            newLast = null
        }
        appearingFirst = newFirst
        appearingLast = newLast
        disappearingFirst = oldFirst
        disappearingLast = oldLast

        animating = onScreen
        roles = roleMap
        idleCount = to.size
        fromKeys = old
        toKeys = to
        insetFrom = committedInset
        insetTo = inset
        // The gap enlarges when the toolbar is not growing.
        gapEnlarging = !growing
        phase = 1
        gapScale = Animatable(0f)
        progress = Animatable(0f)
        runTransition(forward = true)
    }

    private fun runTransition(forward: Boolean) {
        morphJob?.cancel()
        rollingBack = !forward
        // The job captures the current Animatables, so a later start that replaces the properties
        // does not redirect it.
        val gap = gapScale
        val prog = progress
        morphJob = scope.launch {
            // Reversing during phase 1 closes the gap and settles without touching progress.
            if (phase == 1) {
                if (!forward) {
                    // Reversed while the gap was still opening: close it and return to the start.
                    gap.animateTo(0f, FloatingToolbarGapSpec)
                    settle(fromKeys, insetFrom)
                    return@launch
                }
                gap.animateTo(0.75f, FloatingToolbarGapSpec)
                phase = 2
            }
            // Waits for both the gap closing and the slide before settling.
            coroutineScope {
                launch { gap.animateTo(0f, FloatingToolbarGapSpec) }
                prog.animateTo(if (forward) 1f else 0f, FloatingToolbarItemSpring)
            }
            if (forward) {
                settle(toKeys, insetTo)
            } else {
                settle(fromKeys, insetFrom)
            }
        }
    }

    /**
     * Unlike snapTo, this keeps the job running, since it is called from inside that job.
     */
    private fun settle(keys: List<Any>, inset: Int) {
        phase = 0
        rollingBack = false
        committed = keys
        committedInset = inset
        animating = emptyList()
        morphJob = null
        settleCount.intValue++
    }
}
