package app.icons;

enum LogLevel {
   INFO,
   WARRING,
   VERBOSE,
   DEBUG,
   ERROR;

   static {
      LogLevel[] levels = new LogLevel[]{INFO, WARRING, VERBOSE, DEBUG, ERROR};
   }
}
