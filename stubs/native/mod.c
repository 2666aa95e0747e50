/*
 * Stand-in for the game's native mod engine (libmod.so), which can't be had here.
 * CoreInitializer only loads it with System.loadLibrary("mod"); the real engine would listen on the
 * abstract local socket "cc:<pid>" for the cheat menu's packets. This stand-in only loads.
 */
#define JNI_VERSION_1_6 0x00010006

int JNI_OnLoad(void *vm, void *reserved) {
    (void) vm;
    (void) reserved;
    return JNI_VERSION_1_6;
}
