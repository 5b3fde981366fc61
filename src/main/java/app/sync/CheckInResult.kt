package app.sync

/** What one check-in run ended with. */
enum class CheckInResult { NOT_ENROLLED, APPLIED, RELEASED, FAILED }
