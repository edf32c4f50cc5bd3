/*
 * Stand-in for the Unreal engine's native side (libUE4.so): the engine gives ComboForUnreal its native
 * UnrealSendMessage. Here it hands each message to the Java class com.torvinor.stub.UnrealEngine, which prints
 * "UNREAL <obj> <method> <msg>" and keeps the messages for tests. Built by build/prepare.sh with gcc.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_landaren_combo_ComboForUnreal_UnrealSendMessage(
        JNIEnv *env, jobject self, jstring obj, jstring method, jstring msg) {
    jclass engine = (*env)->FindClass(env, "com/torvinor/stub/UnrealEngine");
    if (engine == NULL) return;
    jmethodID onMessage = (*env)->GetStaticMethodID(env, engine, "onMessage",
            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
    if (onMessage == NULL) return;
    (*env)->CallStaticVoidMethod(env, engine, onMessage, obj, method, msg);
}
