/* Stand-in for DexKit's native library (libdexkit.so), which no registry serves. The Java stand-in
 * in stubs/org/luckypray/dexkit does the matching, so this library is empty: it only lets the app's
 * System.loadLibrary("dexkit") succeed. The build compiles it into target/native (see pom.xml). */
