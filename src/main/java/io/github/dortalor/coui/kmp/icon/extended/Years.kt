/*
 * Builds the Years calendar icon on the first read of COUIIcons.Years, caches it in _years, and
 * returns that same ImageVector on every later read. The geometry is given as an explicit list of
 * PathNode objects on a 1176-unit viewport. A group flips the y axis before the path is drawn. The
 * single non-zero path forms a rounded frame with a solid header band and an empty body. Inside
 * the body sit eight small rounded cells in three columns; the third column holds only two cells.
 */
package io.github.dortalor.coui.kmp.icon.extended

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.PathNode
import androidx.compose.ui.graphics.vector.group
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.icon.COUIIcons

/**
 * This extension property has only a getter. Every call goes through the cache check, so the
 * builder and the long PathNode list below are allocated once, on the first read, and never again.
 */
val COUIIcons.Years: ImageVector
        get() {
        // When the field is already set, the cached vector is returned at once, with no builder or
        // node list created.
        if (_years != null) {
            // A mutable top-level property is not smart cast after a null check, so !! is needed
            // even though the value was just tested.
            return _years!!
        }
        // The 24dp default size is mapped onto a 1176-unit viewport, so one dp covers 49 units.
        // For example, the frame runs from x 130.8 to 1045.2, which is 914.4 units and renders at
        // about 18.66dp. Each cell is 112.1 units wide, about 2.29dp. Changing the viewport
        // without rescaling every coordinate would shrink or crop the drawing.
        _years = Builder(name = "Years", defaultWidth = 24.0.dp, defaultHeight =
                24.0.dp, viewportWidth = 1176.0f, viewportHeight = 1176.0f).apply {
            // Path coordinates use a bottom-up y axis, so the group flips them vertically
            group(scaleY = -1.0f, translationY = 1176.0f) {
                // The list holds ten closed subpaths. The outer frame runs counterclockwise in
                // path space. The inner body, y 231.6 to 820.8, runs the other way, so under
                // NonZero their windings cancel and the body is empty. The eight cells wind like
                // the frame and are filled. The flip maps each y to 1176 minus y: the body lands
                // at 355.2 to 944.4, leaving a solid header from 164.3. The cell row at path y
                // 343.6 to 415.9 lands at 760.1 to 832.4, so the third column lacks its bottom
                // cell.
                addPath(
                    pathData = listOf(
                        PathNode.MoveTo(965.2f, 180.2f),
                        PathNode.QuadTo(1008.6f, 202.1f, 1028.3f, 243.4f),
                        PathNode.QuadTo(1039.6f, 265.1f, 1042.4f, 296.5f),
                        PathNode.QuadTo(1045.2f, 327.9f, 1045.2f, 403.2f),
                        PathNode.VerticalTo(772.8f),
                        PathNode.QuadTo(1045.2f, 848.1f, 1042.4f, 879.1f),
                        PathNode.QuadTo(1039.6f, 910.0f, 1028.3f, 931.7f),
                        PathNode.QuadTo(1018.1f, 952.4f, 1002.0f, 968.9f),
                        PathNode.QuadTo(985.8f, 985.4f, 965.2f, 995.8f),
                        PathNode.QuadTo(943.5f, 1006.2f, 911.4f, 1008.9f),
                        PathNode.QuadTo(879.3f, 1011.7f, 806.3f, 1011.7f),
                        PathNode.HorizontalTo(369.7f),
                        PathNode.QuadTo(296.7f, 1011.7f, 264.6f, 1008.9f),
                        PathNode.QuadTo(232.5f, 1006.2f, 210.8f, 995.8f),
                        PathNode.QuadTo(190.2f, 985.4f, 174.0f, 968.9f),
                        PathNode.QuadTo(157.9f, 952.4f, 147.7f, 931.7f),
                        PathNode.QuadTo(136.4f, 910.0f, 133.6f, 879.1f),
                        PathNode.QuadTo(130.8f, 848.1f, 130.8f, 772.8f),
                        PathNode.VerticalTo(403.2f),
                        PathNode.QuadTo(130.8f, 327.9f, 133.6f, 296.5f),
                        PathNode.QuadTo(136.4f, 265.1f, 147.7f, 243.4f),
                        PathNode.QuadTo(167.4f, 202.1f, 210.8f, 180.2f),
                        PathNode.QuadTo(232.5f, 169.8f, 264.6f, 167.1f),
                        PathNode.QuadTo(296.7f, 164.3f, 369.7f, 164.3f),
                        PathNode.HorizontalTo(806.3f),
                        PathNode.QuadTo(879.3f, 164.3f, 911.4f, 167.1f),
                        PathNode.QuadTo(943.5f, 169.8f, 965.2f, 180.2f),
                        PathNode.Close,
                        PathNode.MoveTo(243.5f, 241.5f),
                        PathNode.QuadTo(220.8f, 252.5f, 208.2f, 276.9f),
                        PathNode.QuadTo(201.8f, 287.9f, 200.5f, 303.9f),
                        PathNode.QuadTo(199.1f, 320.0f, 199.1f, 356.7f),
                        PathNode.VerticalTo(695.7f),
                        PathNode.QuadTo(199.1f, 732.7f, 200.5f, 748.2f),
                        PathNode.QuadTo(201.8f, 763.8f, 208.2f, 775.6f),
                        PathNode.QuadTo(220.8f, 799.9f, 243.5f, 810.9f),
                        PathNode.QuadTo(255.3f, 818.0f, 271.0f, 819.4f),
                        PathNode.QuadTo(286.6f, 820.8f, 323.4f, 820.8f),
                        PathNode.HorizontalTo(852.7f),
                        PathNode.QuadTo(889.5f, 820.8f, 905.1f, 819.4f),
                        PathNode.QuadTo(920.7f, 818.0f, 932.5f, 810.9f),
                        PathNode.QuadTo(955.3f, 799.9f, 967.8f, 775.6f),
                        PathNode.QuadTo(974.2f, 763.8f, 975.5f, 748.2f),
                        PathNode.QuadTo(976.9f, 732.7f, 976.9f, 695.7f),
                        PathNode.VerticalTo(356.7f),
                        PathNode.QuadTo(976.9f, 320.0f, 975.5f, 303.9f),
                        PathNode.QuadTo(974.2f, 287.9f, 967.8f, 276.9f),
                        PathNode.QuadTo(955.3f, 252.5f, 932.5f, 241.5f),
                        PathNode.QuadTo(920.7f, 235.2f, 904.3f, 233.4f),
                        PathNode.QuadTo(888.0f, 231.6f, 852.7f, 231.6f),
                        PathNode.HorizontalTo(323.4f),
                        PathNode.QuadTo(288.2f, 231.6f, 271.7f, 233.4f),
                        PathNode.QuadTo(255.3f, 235.2f, 243.5f, 241.5f),
                        PathNode.Close,
                        PathNode.MoveTo(430.8f, 515.4f),
                        PathNode.VerticalTo(542.9f),
                        PathNode.QuadTo(430.8f, 555.2f, 425.9f, 560.7f),
                        PathNode.QuadTo(420.9f, 566.2f, 409.7f, 566.2f),
                        PathNode.HorizontalTo(339.0f),
                        PathNode.QuadTo(328.6f, 566.2f, 323.6f, 560.7f),
                        PathNode.QuadTo(318.7f, 555.2f, 318.7f, 542.9f),
                        PathNode.VerticalTo(515.4f),
                        PathNode.QuadTo(318.7f, 504.0f, 323.6f, 498.5f),
                        PathNode.QuadTo(328.6f, 493.1f, 339.0f, 493.1f),
                        PathNode.HorizontalTo(409.7f),
                        PathNode.QuadTo(420.9f, 493.1f, 425.9f, 498.5f),
                        PathNode.QuadTo(430.8f, 504.0f, 430.8f, 515.4f),
                        PathNode.Close,
                        PathNode.MoveTo(430.8f, 664.8f),
                        PathNode.VerticalTo(692.2f),
                        PathNode.QuadTo(430.8f, 703.7f, 425.9f, 709.2f),
                        PathNode.QuadTo(420.9f, 714.7f, 409.7f, 714.7f),
                        PathNode.HorizontalTo(339.0f),
                        PathNode.QuadTo(328.6f, 714.7f, 323.6f, 709.2f),
                        PathNode.QuadTo(318.7f, 703.7f, 318.7f, 692.2f),
                        PathNode.VerticalTo(664.8f),
                        PathNode.QuadTo(318.7f, 652.5f, 323.2f, 647.5f),
                        PathNode.QuadTo(327.8f, 642.4f, 339.0f, 642.4f),
                        PathNode.HorizontalTo(409.7f),
                        PathNode.QuadTo(420.9f, 642.4f, 425.9f, 647.5f),
                        PathNode.QuadTo(430.8f, 652.5f, 430.8f, 664.8f),
                        PathNode.Close,
                        PathNode.MoveTo(430.8f, 366.0f),
                        PathNode.VerticalTo(393.4f),
                        PathNode.QuadTo(430.8f, 404.9f, 425.9f, 410.4f),
                        PathNode.QuadTo(420.9f, 415.9f, 409.7f, 415.9f),
                        PathNode.HorizontalTo(339.0f),
                        PathNode.QuadTo(328.6f, 415.9f, 323.6f, 410.4f),
                        PathNode.QuadTo(318.7f, 404.9f, 318.7f, 393.4f),
                        PathNode.VerticalTo(366.0f),
                        PathNode.QuadTo(318.7f, 353.7f, 323.2f, 348.7f),
                        PathNode.QuadTo(327.8f, 343.6f, 339.0f, 343.6f),
                        PathNode.HorizontalTo(409.7f),
                        PathNode.QuadTo(420.9f, 343.6f, 425.9f, 348.7f),
                        PathNode.QuadTo(430.8f, 353.7f, 430.8f, 366.0f),
                        PathNode.Close,
                        PathNode.MoveTo(644.6f, 515.4f),
                        PathNode.VerticalTo(542.9f),
                        PathNode.QuadTo(644.6f, 555.2f, 639.7f, 560.7f),
                        PathNode.QuadTo(634.7f, 566.2f, 624.3f, 566.2f),
                        PathNode.HorizontalTo(552.8f),
                        PathNode.QuadTo(542.4f, 566.2f, 537.4f, 560.7f),
                        PathNode.QuadTo(532.5f, 555.2f, 532.5f, 542.9f),
                        PathNode.VerticalTo(515.4f),
                        PathNode.QuadTo(532.5f, 504.0f, 537.4f, 498.5f),
                        PathNode.QuadTo(542.4f, 493.1f, 552.8f, 493.1f),
                        PathNode.HorizontalTo(624.3f),
                        PathNode.QuadTo(634.7f, 493.1f, 639.7f, 498.5f),
                        PathNode.QuadTo(644.6f, 504.0f, 644.6f, 515.4f),
                        PathNode.Close,
                        PathNode.MoveTo(644.6f, 664.8f),
                        PathNode.VerticalTo(692.2f),
                        PathNode.QuadTo(644.6f, 703.7f, 639.7f, 709.2f),
                        PathNode.QuadTo(634.7f, 714.7f, 624.3f, 714.7f),
                        PathNode.HorizontalTo(552.8f),
                        PathNode.QuadTo(542.4f, 714.7f, 537.4f, 709.2f),
                        PathNode.QuadTo(532.5f, 703.7f, 532.5f, 692.2f),
                        PathNode.VerticalTo(664.8f),
                        PathNode.QuadTo(532.5f, 652.5f, 537.1f, 647.5f),
                        PathNode.QuadTo(541.6f, 642.4f, 552.8f, 642.4f),
                        PathNode.HorizontalTo(624.3f),
                        PathNode.QuadTo(635.4f, 642.4f, 640.0f, 647.5f),
                        PathNode.QuadTo(644.6f, 652.5f, 644.6f, 664.8f),
                        PathNode.Close,
                        PathNode.MoveTo(644.6f, 366.0f),
                        PathNode.VerticalTo(393.4f),
                        PathNode.QuadTo(644.6f, 404.9f, 639.7f, 410.4f),
                        PathNode.QuadTo(634.7f, 415.9f, 624.3f, 415.9f),
                        PathNode.HorizontalTo(552.8f),
                        PathNode.QuadTo(542.4f, 415.9f, 537.4f, 410.4f),
                        PathNode.QuadTo(532.5f, 404.9f, 532.5f, 393.4f),
                        PathNode.VerticalTo(366.0f),
                        PathNode.QuadTo(532.5f, 353.7f, 537.1f, 348.7f),
                        PathNode.QuadTo(541.6f, 343.6f, 552.8f, 343.6f),
                        PathNode.HorizontalTo(624.3f),
                        PathNode.QuadTo(635.4f, 343.6f, 640.0f, 348.7f),
                        PathNode.QuadTo(644.6f, 353.7f, 644.6f, 366.0f),
                        PathNode.Close,
                        PathNode.MoveTo(857.3f, 515.4f),
                        PathNode.VerticalTo(542.9f),
                        PathNode.QuadTo(857.3f, 555.2f, 852.4f, 560.7f),
                        PathNode.QuadTo(847.4f, 566.2f, 837.0f, 566.2f),
                        PathNode.HorizontalTo(765.5f),
                        PathNode.QuadTo(755.1f, 566.2f, 750.2f, 560.7f),
                        PathNode.QuadTo(745.2f, 555.2f, 745.2f, 542.9f),
                        PathNode.VerticalTo(515.4f),
                        PathNode.QuadTo(745.2f, 504.0f, 750.2f, 498.5f),
                        PathNode.QuadTo(755.1f, 493.1f, 765.5f, 493.1f),
                        PathNode.HorizontalTo(837.0f),
                        PathNode.QuadTo(847.4f, 493.1f, 852.4f, 498.5f),
                        PathNode.QuadTo(857.3f, 504.0f, 857.3f, 515.4f),
                        PathNode.Close,
                        PathNode.MoveTo(857.3f, 664.8f),
                        PathNode.VerticalTo(692.2f),
                        PathNode.QuadTo(857.3f, 703.7f, 852.4f, 709.2f),
                        PathNode.QuadTo(847.4f, 714.7f, 837.0f, 714.7f),
                        PathNode.HorizontalTo(765.5f),
                        PathNode.QuadTo(755.1f, 714.7f, 750.2f, 709.2f),
                        PathNode.QuadTo(745.2f, 703.7f, 745.2f, 692.2f),
                        PathNode.VerticalTo(664.8f),
                        PathNode.QuadTo(745.2f, 652.5f, 749.8f, 647.5f),
                        PathNode.QuadTo(754.3f, 642.4f, 765.5f, 642.4f),
                        PathNode.HorizontalTo(837.0f),
                        PathNode.QuadTo(848.2f, 642.4f, 852.8f, 647.5f),
                        PathNode.QuadTo(857.3f, 652.5f, 857.3f, 664.8f),
                        PathNode.Close
                    ),
                    pathFillType = PathFillType.NonZero,
                    fill = SolidColor(Color.Black),
                    fillAlpha = 1.0f
                )
            }
        }
        .build()
        // The field was assigned just above, so it is non-null here; the !! is needed for the same
        // smart-cast reason as the early return.
        return _years!!
    }

/**
 * Holds the built Years vector. It is null until the first getter call and then reused. The
 * leading underscore trips the ObjectPropertyName naming check, which the annotation suppresses.
 */
@Suppress("ObjectPropertyName")
private var _years: ImageVector? = null
