package scratch
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.graphics.toAwtImage
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.runComposeUiTest
import java.io.File
import javax.imageio.ImageIO
import kotlin.test.Test
import net.selsania.korona.pos.next.posClient.App

@OptIn(ExperimentalTestApi::class)
class AppRun {
    @Test fun run() = runComposeUiTest {
        setContent { App(storageDir = "/var/lib/KORONA.pos-next POS Client/1.0.0", isDesktop = true, servers = mutableStateListOf()) }
        repeat(10) { Thread.sleep(1000); mainClock.advanceTimeBy(1000); waitForIdle() }
        ImageIO.write(onRoot().captureToImage().toAwtImage(), "png", File("/work/tmp/app_run.png"))
    }
}
