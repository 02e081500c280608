/*
 * Stand-in for libbasicplayer2.so, the live view's native H.264 decoder, which can't be had here.
 * It only has LiveView's four JNI entry points: it keeps what initDecoder is given and accepts
 * frames, and decodes nothing. renderFrame returns non-zero where it has no bitmap to draw into.
 */
#include <jni.h>

static jint codec_type, src_width, src_height, extra_length, frames;

JNIEXPORT jint JNICALL Java_org_dallarel_blackboxguardnew_LiveView_initFFMPEG(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_org_dallarel_blackboxguardnew_LiveView_initDecoder(JNIEnv *env, jobject self,
		jint codecType, jint srcWidth, jint srcHeight, jbyteArray extraData, jint extraDataLen)
{
	codec_type = codecType;
	src_width = srcWidth;
	src_height = srcHeight;
	extra_length = extraDataLen;
	frames = 0;
	return 0;
}

JNIEXPORT jint JNICALL Java_org_dallarel_blackboxguardnew_LiveView_renderFrame(JNIEnv *env, jobject self,
		jobject bitmap, jbyteArray buf, jint bufSize)
{
	frames++;
	return bitmap == NULL ? -1 : 0;
}

JNIEXPORT void JNICALL Java_org_dallarel_blackboxguardnew_LiveView_closeDecoder(JNIEnv *env, jobject self)
{
	frames = 0;
}
