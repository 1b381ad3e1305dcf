package cc.valvonex.fkambientweather

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.view.View
import android.view.ViewGroup
import de.robv.android.xposed.IXposedHookZygoteInit
import de.robv.android.xposed.callbacks.XC_LoadPackage
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import org.robolectric.Robolectric

/**
 * The stand-in weather app (stubs/com/oplus, stubs/com/coui) installed as its APK would be: its
 * classes and the AndroidX libraries it bundles, zipped from the build's classes, and the Kotlin
 * runtime it uses are defined by a loader of its own, child-first; Android, this app and the Xposed
 * and DexKit stand-ins come from the test's loader. [start] loads the module into it as the
 * framework does.
 */
class WeatherApp(private val dir: File) {
    val apk = File(dir, "weather.apk")
    val loader: ClassLoader

    init {
        val self = WeatherApp::class.java.classLoader!!
        val root = File(self.getResource(HOST_ACTIVITY.replace('.', '/') + ".class")!!.toURI())
            .path.removeSuffix(HOST_ACTIVITY.replace('.', '/') + ".class")
        ZipOutputStream(apk.outputStream()).use { zip ->
            File(root).walk().filter { it.isFile }.map { it.relativeTo(File(root)).invariantSeparatorsPath }
                .filter { path -> BUNDLED.any(path::startsWith) }.forEach {
                    zip.putNextEntry(ZipEntry(it))
                    zip.write(File(root, it).readBytes())
                }
        }
        loader = ApkLoader(ZipFile(apk), self)
    }

    /** A new instance of the app's class name, by the constructor that takes args. */
    fun make(name: String, vararg args: Any?): Any = loader.loadClass(name).constructors
        .single { it.parameterCount == args.size }.newInstance(*args)

    /** Calls the app's public method by name on target (a Class for a static method). */
    fun call(target: Any, name: String, vararg args: Any?): Any? = (target as? Class<*> ?: target.javaClass)
        .methods.single { it.name == name && it.parameterCount == args.size }
        .invoke(if (target is Class<*>) null else target, *args)

    /** Loads the module (reading its scene from a module APK) into the app, then opens the main activity. */
    fun start(): Activity {
        val module = File(dir, "module.apk")
        ZipOutputStream(module.outputStream()).use {
            it.putNextEntry(ZipEntry("assets/ambient-weather.html"))
            it.write(File("src/main/assets/ambient-weather.html").readBytes())
        }
        val entry = AmbientXposedEntry()
        entry.initZygote(IXposedHookZygoteInit.StartupParam().apply { modulePath = module.path })
        entry.handleLoadPackage(XC_LoadPackage.LoadPackageParam().apply {
            packageName = "com.coloros.weather2"
            processName = packageName
            classLoader = loader
            appInfo = ApplicationInfo().apply { sourceDir = apk.path }
        })
        return Robolectric.buildActivity(loader.loadClass(HOST_ACTIVITY).asSubclass(Activity::class.java)).setup().get()
    }

    private class ApkLoader(private val apk: ZipFile, parent: ClassLoader) : ClassLoader(parent) {
        override fun loadClass(name: String, resolve: Boolean): Class<*> = synchronized(getClassLoadingLock(name)) {
            findLoadedClass(name) ?: run {
                val path = name.replace('.', '/') + ".class"
                val bytes = apk.getEntry(path)?.let { apk.getInputStream(it).use { input -> input.readBytes() } }
                    ?: if (name.startsWith("kotlin.")) parent.getResourceAsStream(path)?.use { it.readBytes() } else null
                if (bytes == null) super.loadClass(name, resolve) else defineClass(name, bytes, 0, bytes.size)
            }
        }
    }

    companion object {
        const val HOST_ACTIVITY = "com.oplus.weather.main.view.WeatherMainActivity"
        private val BUNDLED = listOf("com/oplus/", "com/coui/", "androidx/recyclerview/", "androidx/viewpager2/",
            "androidx/constraintlayout/", "androidx/databinding/")
    }
}

/** The first view under view that is a T, depth first. */
inline fun <reified T : View> View.first(): T? = first(T::class.java)

fun <T : View> View.first(type: Class<T>): T? = if (type.isInstance(this)) type.cast(this)
    else (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).first(type) } }
