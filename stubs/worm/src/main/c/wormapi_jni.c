/*
 * Stand-in for the Swissbit worm library's JNI bridge (libWormAPIJni), which is not to be had.
 * Each native method of the binding's WormAPIJNI that the TSE service calls is forwarded to the
 * static method of the same name in the simulated device, com.dravozo.wormapi.WormDevice, with the
 * binding's wrapper objects passed as Object. An exception thrown there reaches the caller of the
 * native method, as one thrown by the vendor library would.
 */
#include <jni.h>

static jclass device;

/* Looks the device method up once; on failure a NoSuchMethodError is pending. */
static jmethodID method(JNIEnv *env, jmethodID *cache, const char *name, const char *signature) {
  if (!*cache)
    *cache = (*env)->GetStaticMethodID(env, device, name, signature);
  return *cache;
}

/* Runs from WormAPIJNI's static initializer, so the device class is found by the binding's loader. */
JNIEXPORT void JNICALL Java_com_dravozo_wormapi_WormAPIJNI_swig_1module_1init(JNIEnv *env, jclass cls) {
  jclass local = (*env)->FindClass(env, "com/dravozo/wormapi/WormDevice");
  if (local)
    device = (*env)->NewGlobalRef(env, local);
}

JNIEXPORT jlong JNICALL Java_com_dravozo_wormapi_WormAPIJNI_WormTransactionResponse_1logTime(JNIEnv *env, jclass cls, jlong a0, jobject a1) {
  static jmethodID m;
  if (!method(env, &m, "WormTransactionResponse_logTime", "(JLjava/lang/Object;)J")) return 0;
  return (*env)->CallStaticLongMethod(env, device, m, a0, a1);
}

JNIEXPORT jbyteArray JNICALL Java_com_dravozo_wormapi_WormAPIJNI_WormTransactionResponse_1serialNumber(JNIEnv *env, jclass cls, jlong a0, jobject a1) {
  static jmethodID m;
  if (!method(env, &m, "WormTransactionResponse_serialNumber", "(JLjava/lang/Object;)[B")) return 0;
  return (jbyteArray) (*env)->CallStaticObjectMethod(env, device, m, a0, a1);
}

JNIEXPORT jlong JNICALL Java_com_dravozo_wormapi_WormAPIJNI_WormTransactionResponse_1signatureCounter(JNIEnv *env, jclass cls, jlong a0, jobject a1) {
  static jmethodID m;
  if (!method(env, &m, "WormTransactionResponse_signatureCounter", "(JLjava/lang/Object;)J")) return 0;
  return (*env)->CallStaticLongMethod(env, device, m, a0, a1);
}

JNIEXPORT jbyteArray JNICALL Java_com_dravozo_wormapi_WormAPIJNI_WormTransactionResponse_1signature(JNIEnv *env, jclass cls, jlong a0, jobject a1) {
  static jmethodID m;
  if (!method(env, &m, "WormTransactionResponse_signature", "(JLjava/lang/Object;)[B")) return 0;
  return (jbyteArray) (*env)->CallStaticObjectMethod(env, device, m, a0, a1);
}

JNIEXPORT jlong JNICALL Java_com_dravozo_wormapi_WormAPIJNI_WormTransactionResponse_1transactionNumber(JNIEnv *env, jclass cls, jlong a0, jobject a1) {
  static jmethodID m;
  if (!method(env, &m, "WormTransactionResponse_transactionNumber", "(JLjava/lang/Object;)J")) return 0;
  return (*env)->CallStaticLongMethod(env, device, m, a0, a1);
}

JNIEXPORT void JNICALL Java_com_dravozo_wormapi_WormAPIJNI_delete_1WormTransactionResponse(JNIEnv *env, jclass cls, jlong a0) {
  static jmethodID m;
  if (!method(env, &m, "delete_WormTransactionResponse", "(J)V")) return;
  (*env)->CallStaticVoidMethod(env, device, m, a0);
}

JNIEXPORT jstring JNICALL Java_com_dravozo_wormapi_WormAPIJNI_WormStore_1version(JNIEnv *env, jclass cls) {
  static jmethodID m;
  if (!method(env, &m, "WormStore_version", "()Ljava/lang/String;")) return 0;
  return (jstring) (*env)->CallStaticObjectMethod(env, device, m);
}

JNIEXPORT jboolean JNICALL Java_com_dravozo_wormapi_WormAPIJNI_WormStore_1isOnlineSdk(JNIEnv *env, jclass cls) {
  static jmethodID m;
  if (!method(env, &m, "WormStore_isOnlineSdk", "()Z")) return 0;
  return (*env)->CallStaticBooleanMethod(env, device, m);
}

JNIEXPORT jstring JNICALL Java_com_dravozo_wormapi_WormAPIJNI_WormStore_1signatureAlgorithm(JNIEnv *env, jclass cls) {
  static jmethodID m;
  if (!method(env, &m, "WormStore_signatureAlgorithm", "()Ljava/lang/String;")) return 0;
  return (jstring) (*env)->CallStaticObjectMethod(env, device, m);
}

JNIEXPORT jstring JNICALL Java_com_dravozo_wormapi_WormAPIJNI_WormStore_1logTimeFormat(JNIEnv *env, jclass cls) {
  static jmethodID m;
  if (!method(env, &m, "WormStore_logTimeFormat", "()Ljava/lang/String;")) return 0;
  return (jstring) (*env)->CallStaticObjectMethod(env, device, m);
}

JNIEXPORT jlong JNICALL Java_com_dravozo_wormapi_WormAPIJNI_new_1WormStore(JNIEnv *env, jclass cls, jstring a0) {
  static jmethodID m;
  if (!method(env, &m, "new_WormStore", "(Ljava/lang/String;)J")) return 0;
  return (*env)->CallStaticLongMethod(env, device, m, a0);
}

JNIEXPORT jlong JNICALL Java_com_dravozo_wormapi_WormAPIJNI_WormStore_1info(JNIEnv *env, jclass cls, jlong a0, jobject a1) {
  static jmethodID m;
  if (!method(env, &m, "WormStore_info", "(JLjava/lang/Object;)J")) return 0;
  return (*env)->CallStaticLongMethod(env, device, m, a0, a1);
}

JNIEXPORT jlong JNICALL Java_com_dravozo_wormapi_WormAPIJNI_WormStore_1flashHealthSummary(JNIEnv *env, jclass cls, jlong a0, jobject a1) {
  static jmethodID m;
  if (!method(env, &m, "WormStore_flashHealthSummary", "(JLjava/lang/Object;)J")) return 0;
  return (*env)->CallStaticLongMethod(env, device, m, a0, a1);
}

JNIEXPORT void JNICALL Java_com_dravozo_wormapi_WormAPIJNI_WormStore_1tse_1factoryReset(JNIEnv *env, jclass cls, jlong a0, jobject a1) {
  static jmethodID m;
  if (!method(env, &m, "WormStore_tse_factoryReset", "(JLjava/lang/Object;)V")) return;
  (*env)->CallStaticVoidMethod(env, device, m, a0, a1);
}

JNIEXPORT void JNICALL Java_com_dravozo_wormapi_WormAPIJNI_WormStore_1tse_1setup(JNIEnv *env, jclass cls, jlong a0, jobject a1, jbyteArray a2, jbyteArray a3, jbyteArray a4, jbyteArray a5, jstring a6) {
  static jmethodID m;
  if (!method(env, &m, "WormStore_tse_setup", "(JLjava/lang/Object;[B[B[B[BLjava/lang/String;)V")) return;
  (*env)->CallStaticVoidMethod(env, device, m, a0, a1, a2, a3, a4, a5, a6);
}

JNIEXPORT void JNICALL Java_com_dravozo_wormapi_WormAPIJNI_WormStore_1tse_1decommission(JNIEnv *env, jclass cls, jlong a0, jobject a1) {
  static jmethodID m;
  if (!method(env, &m, "WormStore_tse_decommission", "(JLjava/lang/Object;)V")) return;
  (*env)->CallStaticVoidMethod(env, device, m, a0, a1);
}

JNIEXPORT void JNICALL Java_com_dravozo_wormapi_WormAPIJNI_WormStore_1tse_1updateTime(JNIEnv *env, jclass cls, jlong a0, jobject a1, jlong a2) {
  static jmethodID m;
  if (!method(env, &m, "WormStore_tse_updateTime", "(JLjava/lang/Object;J)V")) return;
  (*env)->CallStaticVoidMethod(env, device, m, a0, a1, a2);
}

JNIEXPORT jlong JNICALL Java_com_dravozo_wormapi_WormAPIJNI_WormStore_1tse_1firmwareUpdate_1check(JNIEnv *env, jclass cls, jlong a0, jobject a1) {
  static jmethodID m;
  if (!method(env, &m, "WormStore_tse_firmwareUpdate_check", "(JLjava/lang/Object;)J")) return 0;
  return (*env)->CallStaticLongMethod(env, device, m, a0, a1);
}

JNIEXPORT jint JNICALL Java_com_dravozo_wormapi_WormAPIJNI_WormStore_1tse_1firmwareUpdate_1isBundledAvailable(JNIEnv *env, jclass cls, jlong a0, jobject a1) {
  static jmethodID m;
  if (!method(env, &m, "WormStore_tse_firmwareUpdate_isBundledAvailable", "(JLjava/lang/Object;)I")) return 0;
  return (*env)->CallStaticIntMethod(env, device, m, a0, a1);
}

JNIEXPORT void JNICALL Java_com_dravozo_wormapi_WormAPIJNI_WormStore_1tse_1runSelfTest(JNIEnv *env, jclass cls, jlong a0, jobject a1, jstring a2) {
  static jmethodID m;
  if (!method(env, &m, "WormStore_tse_runSelfTest", "(JLjava/lang/Object;Ljava/lang/String;)V")) return;
  (*env)->CallStaticVoidMethod(env, device, m, a0, a1, a2);
}

JNIEXPORT void JNICALL Java_com_dravozo_wormapi_WormAPIJNI_WormStore_1tse_1registerClient(JNIEnv *env, jclass cls, jlong a0, jobject a1, jstring a2) {
  static jmethodID m;
  if (!method(env, &m, "WormStore_tse_registerClient", "(JLjava/lang/Object;Ljava/lang/String;)V")) return;
  (*env)->CallStaticVoidMethod(env, device, m, a0, a1, a2);
}

JNIEXPORT jobjectArray JNICALL Java_com_dravozo_wormapi_WormAPIJNI_WormStore_1tse_1listRegisteredClients(JNIEnv *env, jclass cls, jlong a0, jobject a1) {
  static jmethodID m;
  if (!method(env, &m, "WormStore_tse_listRegisteredClients", "(JLjava/lang/Object;)[Ljava/lang/String;")) return 0;
  return (jobjectArray) (*env)->CallStaticObjectMethod(env, device, m, a0, a1);
}

JNIEXPORT void JNICALL Java_com_dravozo_wormapi_WormAPIJNI_WormStore_1user_1login(JNIEnv *env, jclass cls, jlong a0, jobject a1, jint a2, jbyteArray a3) {
  static jmethodID m;
  if (!method(env, &m, "WormStore_user_login", "(JLjava/lang/Object;I[B)V")) return;
  (*env)->CallStaticVoidMethod(env, device, m, a0, a1, a2, a3);
}

JNIEXPORT void JNICALL Java_com_dravozo_wormapi_WormAPIJNI_WormStore_1user_1unblock(JNIEnv *env, jclass cls, jlong a0, jobject a1, jint a2, jbyteArray a3, jbyteArray a4) {
  static jmethodID m;
  if (!method(env, &m, "WormStore_user_unblock", "(JLjava/lang/Object;I[B[B)V")) return;
  (*env)->CallStaticVoidMethod(env, device, m, a0, a1, a2, a3, a4);
}

JNIEXPORT void JNICALL Java_com_dravozo_wormapi_WormAPIJNI_WormStore_1user_1change_1puk(JNIEnv *env, jclass cls, jlong a0, jobject a1, jbyteArray a2, jbyteArray a3) {
  static jmethodID m;
  if (!method(env, &m, "WormStore_user_change_puk", "(JLjava/lang/Object;[B[B)V")) return;
  (*env)->CallStaticVoidMethod(env, device, m, a0, a1, a2, a3);
}

JNIEXPORT void JNICALL Java_com_dravozo_wormapi_WormAPIJNI_WormStore_1user_1change_1pin(JNIEnv *env, jclass cls, jlong a0, jobject a1, jint a2, jbyteArray a3, jbyteArray a4) {
  static jmethodID m;
  if (!method(env, &m, "WormStore_user_change_pin", "(JLjava/lang/Object;I[B[B)V")) return;
  (*env)->CallStaticVoidMethod(env, device, m, a0, a1, a2, a3, a4);
}

JNIEXPORT jlong JNICALL Java_com_dravozo_wormapi_WormAPIJNI_WormStore_1transaction_1start(JNIEnv *env, jclass cls, jlong a0, jobject a1, jstring a2, jbyteArray a3, jstring a4) {
  static jmethodID m;
  if (!method(env, &m, "WormStore_transaction_start", "(JLjava/lang/Object;Ljava/lang/String;[BLjava/lang/String;)J")) return 0;
  return (*env)->CallStaticLongMethod(env, device, m, a0, a1, a2, a3, a4);
}

JNIEXPORT jlong JNICALL Java_com_dravozo_wormapi_WormAPIJNI_WormStore_1transaction_1update(JNIEnv *env, jclass cls, jlong a0, jobject a1, jstring a2, jlong a3, jbyteArray a4, jstring a5) {
  static jmethodID m;
  if (!method(env, &m, "WormStore_transaction_update", "(JLjava/lang/Object;Ljava/lang/String;J[BLjava/lang/String;)J")) return 0;
  return (*env)->CallStaticLongMethod(env, device, m, a0, a1, a2, a3, a4, a5);
}

JNIEXPORT jlong JNICALL Java_com_dravozo_wormapi_WormAPIJNI_WormStore_1transaction_1finish(JNIEnv *env, jclass cls, jlong a0, jobject a1, jstring a2, jlong a3, jbyteArray a4, jstring a5) {
  static jmethodID m;
  if (!method(env, &m, "WormStore_transaction_finish", "(JLjava/lang/Object;Ljava/lang/String;J[BLjava/lang/String;)J")) return 0;
  return (*env)->CallStaticLongMethod(env, device, m, a0, a1, a2, a3, a4, a5);
}

JNIEXPORT jlongArray JNICALL Java_com_dravozo_wormapi_WormAPIJNI_WormStore_1transaction_1listStartedTransactions_1_1SWIG_10(JNIEnv *env, jclass cls, jlong a0, jobject a1, jstring a2) {
  static jmethodID m;
  if (!method(env, &m, "WormStore_transaction_listStartedTransactions__SWIG_0", "(JLjava/lang/Object;Ljava/lang/String;)[J")) return 0;
  return (jlongArray) (*env)->CallStaticObjectMethod(env, device, m, a0, a1, a2);
}

JNIEXPORT jbyteArray JNICALL Java_com_dravozo_wormapi_WormAPIJNI_WormStore_1getLogMessageCertificate(JNIEnv *env, jclass cls, jlong a0, jobject a1) {
  static jmethodID m;
  if (!method(env, &m, "WormStore_getLogMessageCertificate", "(JLjava/lang/Object;)[B")) return 0;
  return (jbyteArray) (*env)->CallStaticObjectMethod(env, device, m, a0, a1);
}

JNIEXPORT void JNICALL Java_com_dravozo_wormapi_WormAPIJNI_WormStore_1export_1tar(JNIEnv *env, jclass cls, jlong a0, jobject a1, jlong a2, jobject a3) {
  static jmethodID m;
  if (!method(env, &m, "WormStore_export_tar", "(JLjava/lang/Object;JLjava/lang/Object;)V")) return;
  (*env)->CallStaticVoidMethod(env, device, m, a0, a1, a2, a3);
}

JNIEXPORT jlong JNICALL Java_com_dravozo_wormapi_WormAPIJNI_WormStore_1export_1tar_1incremental_1ex(JNIEnv *env, jclass cls, jlong a0, jobject a1, jbyteArray a2, jlong a3, jlong a4, jobject a5) {
  static jmethodID m;
  if (!method(env, &m, "WormStore_export_tar_incremental_ex", "(JLjava/lang/Object;[BJJLjava/lang/Object;)J")) return 0;
  return (*env)->CallStaticLongMethod(env, device, m, a0, a1, a2, a3, a4, a5);
}

JNIEXPORT jstring JNICALL Java_com_dravozo_wormapi_WormAPIJNI_WormStore_1export_1lcm_1file(JNIEnv *env, jclass cls, jlong a0, jobject a1, jstring a2) {
  static jmethodID m;
  if (!method(env, &m, "WormStore_export_lcm_file", "(JLjava/lang/Object;Ljava/lang/String;)Ljava/lang/String;")) return 0;
  return (jstring) (*env)->CallStaticObjectMethod(env, device, m, a0, a1, a2);
}

JNIEXPORT void JNICALL Java_com_dravozo_wormapi_WormAPIJNI_delete_1WormStore(JNIEnv *env, jclass cls, jlong a0) {
  static jmethodID m;
  if (!method(env, &m, "delete_WormStore", "(J)V")) return;
  (*env)->CallStaticVoidMethod(env, device, m, a0);
}

JNIEXPORT jlong JNICALL Java_com_dravozo_wormapi_WormAPIJNI_new_1WormStoreLan(JNIEnv *env, jclass cls, jstring a0, jstring a1) {
  static jmethodID m;
  if (!method(env, &m, "new_WormStoreLan", "(Ljava/lang/String;Ljava/lang/String;)J")) return 0;
  return (*env)->CallStaticLongMethod(env, device, m, a0, a1);
}

JNIEXPORT void JNICALL Java_com_dravozo_wormapi_WormAPIJNI_WormStoreLan_1tse_1select(JNIEnv *env, jclass cls, jlong a0, jobject a1, jbyteArray a2) {
  static jmethodID m;
  if (!method(env, &m, "WormStoreLan_tse_select", "(JLjava/lang/Object;[B)V")) return;
  (*env)->CallStaticVoidMethod(env, device, m, a0, a1, a2);
}

JNIEXPORT void JNICALL Java_com_dravozo_wormapi_WormAPIJNI_WormStoreLan_1lock(JNIEnv *env, jclass cls, jlong a0, jobject a1) {
  static jmethodID m;
  if (!method(env, &m, "WormStoreLan_lock", "(JLjava/lang/Object;)V")) return;
  (*env)->CallStaticVoidMethod(env, device, m, a0, a1);
}

JNIEXPORT void JNICALL Java_com_dravozo_wormapi_WormAPIJNI_WormStoreLan_1unlock(JNIEnv *env, jclass cls, jlong a0, jobject a1) {
  static jmethodID m;
  if (!method(env, &m, "WormStoreLan_unlock", "(JLjava/lang/Object;)V")) return;
  (*env)->CallStaticVoidMethod(env, device, m, a0, a1);
}

JNIEXPORT jobjectArray JNICALL Java_com_dravozo_wormapi_WormAPIJNI_WormStoreLan_1tse_1listConnectedTses(JNIEnv *env, jclass cls, jlong a0, jobject a1) {
  static jmethodID m;
  if (!method(env, &m, "WormStoreLan_tse_listConnectedTses", "(JLjava/lang/Object;)[[B")) return 0;
  return (jobjectArray) (*env)->CallStaticObjectMethod(env, device, m, a0, a1);
}

JNIEXPORT void JNICALL Java_com_dravozo_wormapi_WormAPIJNI_delete_1WormStoreLan(JNIEnv *env, jclass cls, jlong a0) {
  static jmethodID m;
  if (!method(env, &m, "delete_WormStoreLan", "(J)V")) return;
  (*env)->CallStaticVoidMethod(env, device, m, a0);
}

JNIEXPORT jlong JNICALL Java_com_dravozo_wormapi_WormAPIJNI_WormStoreLan_1SWIGUpcast(JNIEnv *env, jclass cls, jlong a0) {
  static jmethodID m;
  if (!method(env, &m, "WormStoreLan_SWIGUpcast", "(J)J")) return 0;
  return (*env)->CallStaticLongMethod(env, device, m, a0);
}
