package unnamed;

/** Options of the scan window's dialogs. */
class DialogOptions {
}
