/*
 * Stand-in for the Swissbit worm library itself (libWormAPI), which is not to be had. The binding
 * loads it before its JNI bridge; the simulated device it stands for is the Java class
 * com.dravozo.wormapi.WormDevice, which the bridge (wormapi_jni.c) calls, so nothing is here.
 */
