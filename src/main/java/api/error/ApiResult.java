/*
 * Holds the message and status of an API call, with a status that can be set directly or derived
 * from an HTTP status code.
 */
package api.error;

public class ApiResult {
	
	private String message;
	private ApiStatus status;
	
	public ApiResult(String message, int status) {
		this.message = message;
		// For example, 200 gives OK and 401 gives INVALID_TOKEN; any unlisted code, such as 403 or
		// 500, becomes SERVER_ERROR.
		this.status =
			status == 200 ? ApiStatus.OK :
			status == 404 ? ApiStatus.NOT_FOUND :
			status == 400 ? ApiStatus.INVALID_GRANT :
			status == 401 ? ApiStatus.INVALID_TOKEN :
			ApiStatus.SERVER_ERROR;
	}
	
	public ApiResult(String message, ApiStatus status) {
		this.message = message;
		this.status = status;
	}
	
	public void set(String message, ApiStatus status) {
		this.message = message;
		this.status = status;
	}
	
	public String getMessage() {
		return message;
	}
	
	public ApiStatus getStatus() {
		return status;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public void setStatus(ApiStatus status) {
		this.status = status;
	}
	
}
