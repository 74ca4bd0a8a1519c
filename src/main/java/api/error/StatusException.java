/*
 * Checked exception that carries an ApiStatus with its message, taken from an ApiResult or mapped
 * from an HTTP code.
 */
package api.error;

public class StatusException extends Exception {
	
	private ApiStatus status;
	
	public StatusException(ApiResult result) {
		super(result.getMessage());
		this.status = result.getStatus();
	}
	
	public StatusException(String message, int status) {
		super(message);
		// Unlike ApiResult, 200 is not mapped to OK here; it becomes SERVER_ERROR like any
		// unlisted code.
		this.status =
			status == 400 ? ApiStatus.INVALID_GRANT :
			status == 401 ? ApiStatus.INVALID_TOKEN :
			status == 404 ? ApiStatus.NOT_FOUND :
			ApiStatus.SERVER_ERROR;
	}
	
	public ApiStatus getStatus() {
		return status;
	}
	
}
