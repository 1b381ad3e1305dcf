/*
 * Receives relayed pointer events for the cascade sub-panel and maps window positions to local
 * points through coordinates kept in the shared CascadeGeometryHolder. While lightEnabled returns
 * true, the spotlight follows down, move and up in the panel coordinates. The touch deformation
 * uses the separate motion coordinates, starts only from a down that could be mapped there, and
 * records positions in a VelocityTracker. Up releases with the measured velocity, and cancel
 * releases with zero velocity.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.unit.Density

import io.github.dortalor.coui.kmp.basic.PopupRelayTarget
import io.github.dortalor.coui.kmp.basic.PopupSpotLight
import io.github.dortalor.coui.kmp.effect.TouchMotionState

import kotlinx.coroutines.CoroutineScope

/** 级联子气泡面板的触摸接收器：驱动聚光效果与触摸形变。 */
internal class CascadeSubPanel(
    private val geometryHolder: CascadeGeometryHolder,
    private val spotLight: PopupSpotLight,
    private val touchMotion: TouchMotionState,
    private val scope: CoroutineScope,
    private val density: Density,
    private val lightEnabled: () -> Boolean,
) : PopupRelayTarget {
    private var tracking = false
    private val tracker = VelocityTracker()

    private fun lightPoint(window: Offset): Offset? =
        geometryHolder.subPanelCoordinates?.takeIf { it.isAttached }?.windowToLocal(window)

    private fun motionPoint(window: Offset): Offset? =
        geometryHolder.subMotionCoordinates?.takeIf { it.isAttached }?.windowToLocal(window)

    override fun down(windowPosition: Offset, uptimeMillis: Long) {
        if (lightEnabled()) lightPoint(windowPosition)?.let(spotLight::onDown)
        motionPoint(windowPosition)?.let { point ->
            tracking = true
            tracker.resetTracking()
            tracker.addPosition(
                uptimeMillis,
                point,
            )
            touchMotion.touching = true
            touchMotion.down(density, point, scope)
        }
    }

    override fun move(windowPosition: Offset, uptimeMillis: Long) {
        if (lightEnabled()) lightPoint(windowPosition)?.let(spotLight::onMove)
        // Move and up reach the deformation only after a down started tracking. A gesture whose
        // down had no attached motion coordinates therefore never deforms the panel.
        if (!tracking) return
        motionPoint(windowPosition)?.let { point ->
            tracker.addPosition(
                uptimeMillis,
                point,
            )
            touchMotion.move(density, point, scope)
        }
    }

    override fun up(windowPosition: Offset, uptimeMillis: Long) {
        if (lightEnabled()) lightPoint(windowPosition)?.let(spotLight::onUp)
        if (!tracking) return
        // If this last point cannot be mapped, the velocity comes from the samples already
        // recorded.
        motionPoint(windowPosition)?.let { tracker.addPosition(uptimeMillis, it) }
        val velocity = tracker.calculateVelocity()
        release(velocity.x, velocity.y)
    }

    override fun cancel() {
        spotLight.extinguish()
        if (tracking) release(0f, 0f)
    }

    private fun release(velocityX: Float, velocityY: Float) {
        // Clearing tracking first means a later up or cancel in the same gesture does not release
        // a second time.
        tracking = false
        touchMotion.touching = false
        touchMotion.release(density, velocityX, velocityY, scope)
    }
}
