/*
 * Outcome categories that ApiResult and StatusException derive from HTTP status codes.
 */
package api.error;

public enum ApiStatus {
	
	OK,
	INVALID_GRANT,
	INVALID_TOKEN,
	NOT_FOUND,
	SERVER_ERROR,
	UNKNOWN_ERROR
	
}
