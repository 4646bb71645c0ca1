/* Stand-in for the app's native library "native-lib" (Eps loads it in a static block and never
   calls its one native method): an empty shared library, built by build/prepare.sh. */
