package app.icons;

/**
 * Five package-private log level names.
 */
enum LogLevel {
   INFO,
   WARRING,
   VERBOSE,
   DEBUG,
   ERROR
}
