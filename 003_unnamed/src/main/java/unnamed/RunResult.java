package unnamed;

/**
 * The result of a run of the program; its ordinal is the process's exit code.
 */
public enum RunResult {
	SUCCESS, FAILED, USER_ABORT, LICENCE_REJECTED, NO_PROJECT, PROJECT_SECURITY, DUPLICATE_PROJECT, NOTALLOAWED_BYADMIN
}
