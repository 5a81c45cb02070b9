/*
 * Stand-in for the maker's native fingerprint library onyx-java-jni: an empty shared library,
 * so that System.loadLibrary("onyx-java-jni") finds one. Its work is done in Java by the
 * stand-ins under stubs/java/com/talretor/onyx (README, "Stand-ins").
 */
