package com.rensara.framework.state

/**
 * Integer error codes for loader failures. Values run from 100 to 103, so any new code should stay
 * distinct.
 */
class StateManagerError {
    companion object {

        /**
         * Error code when context is null.
         */
        const val ERROR_LOADER_NULL_CONTEXT = 100

        /**
         * Error code when loader with specific id is not exists
         */
        const val ERROR_LOADER_NOT_EXISTS = 101

        /**
         * Error code when loader with specific id is already running
         */
        const val ERROR_LOADER_IS_RUNNING = 102

        /**
         * Error code when loader with specific id is already finished
         */
        const val ERROR_LOADER_IS_FINISHED = 103
    }
}
