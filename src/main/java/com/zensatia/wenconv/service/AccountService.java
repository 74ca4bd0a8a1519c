/*
 * Wraps the account endpoints of the REST API in blocking calls that return the parsed response
 * body or throw StatusException for any HTTP code other than 200. Each method asks the shared
 * AuthManager for a Retrofit builder, creates an AccountApi from it and runs the call
 * synchronously on the caller's thread. Calls that need a token run inside a loop that, on an
 * INVALID_TOKEN or INVALID_GRANT status, refreshes the token once and sends the request again.
 * checkUserId and register use an unauthorized builder and send exactly one request.
 */
package com.zensatia.wenconv.service;

import com.zensatia.lib.rest.spec.Account;
import com.zensatia.lib.rest.spec.CheckDevRequest;
import com.zensatia.lib.rest.spec.ExpireResult;
import com.zensatia.lib.rest.spec.FavCounts;
import com.zensatia.lib.rest.spec.PutHomeMainContentRequest;
import com.zensatia.lib.rest.spec.TimeInfo;
import com.zensatia.lib.rest.spec.WResult;

import api.error.ApiResult;
import api.error.ApiStatus;
import api.error.StatusException;
import api.endpoint.AccountApi;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Service module for account. Check device, change time info
 * 
 */
public class AccountService {

    /**
     * Lazily created shared instance; the class keeps no other state, so all callers share only
     * this object.
     */
    private static AccountService instance;

    /**
     * Synchronized so two threads racing on the first call cannot each create an instance.
     */
    synchronized public static AccountService getInstance() {
	if (instance == null)
	    instance = new AccountService();
	return instance;
    }

    /**
     * Sends the device check request for the given device id.
     * 
     * @param devId
     * @param update
     * @throws Exception
     */
    public WResult checkDevice(String devId, Boolean update) throws Exception {
	ApiResult result;
	Response<WResult> resp;
	AuthManager m = AuthManager.getInstance();
	// Counts attempts; together with the retryCount <= 1 test below it caps the loop at two
	// requests.
	int retryCount = 0;

	do {
	    retryCount++;
	    // Rebuilt on every pass so a retry carries the token that refreshToken just obtained;
	    // createAuthroizedBuilder also refreshes first when AuthManager holds no token at all.
	    Retrofit builder = m.createAuthroizedBuilder();
	    AccountApi api = builder.create(AccountApi.class);
	    CheckDevRequest request = new CheckDevRequest(devId, update);
	    // execute() blocks until the response arrives.
	    resp = api.checkDevice(request).execute();

	    // Only used to classify the response; the status comes from whatever ApiResult derives
	    // from the message and code.
	    result = new ApiResult(resp.message(), resp.code());

	    // Trace: the first pass has retryCount 1, so a token status refreshes and loops; the
	    // second pass has retryCount 2, fails this test and breaks with that second response,
	    // whatever its code.
	    if ((result.getStatus() == ApiStatus.INVALID_TOKEN || result.getStatus() == ApiStatus.INVALID_GRANT)
		    && retryCount <= 1) {
		// Passes false because a device-checking refresh calls AuthManager.checkDevice, which
		// calls this method again from inside its own retry.
		m.refreshToken(false);
	    } else {
		// Zeroing the count and breaking ends the loop; the while test is only reached after a
		// refresh, when retryCount is still 1.
		retryCount = 0;
		break;
	    }

	} while (retryCount > 0);

	// Any non-200 response, including a token error that survived the retry, is thrown with its
	// message and code.
	if (resp.code() != 200) {
	    throw new StatusException(resp.message(), resp.code());
	} else {
	    return resp.body();
	}

    }

    /**
     * Checks expire time information for this account.
     * 
     * @return Expire time information
     * @throws Exception
     */
    public ExpireResult checkExpireTime() throws Exception {
	ApiResult result;
	Response<ExpireResult> resp;
	AuthManager m = AuthManager.getInstance();
	int retryCount = 0;

	do {
	    retryCount++;
	    Retrofit builder = m.createAuthroizedBuilder();
	    AccountApi api = builder.create(AccountApi.class);
	    resp = api.checkExpireTime().execute();

	    result = new ApiResult(resp.message(), resp.code());

	    if ((result.getStatus() == ApiStatus.INVALID_TOKEN || result.getStatus() == ApiStatus.INVALID_GRANT)
		    && retryCount <= 1) {
		// Refreshes without the device check, like checkDevice above.
		m.refreshToken(false);
	    } else {
		retryCount = 0;
		break;
	    }

	} while (retryCount > 0);

	if (resp.code() != 200) {
	    throw new StatusException(resp.message(), resp.code());
	} else {
	    return resp.body();
	}

    }

    /**
     * Check user id is not exit in the server.
     * 
     * @param userId
     * @throws Exception
     */
    public WResult checkUserId(String userId) throws Exception {
	AuthManager m = AuthManager.getInstance();
	// No token is needed, so there is no refresh-and-retry loop and a failure is thrown on the
	// first response.
	Retrofit builder = m.createUnAuthroizedBuilder();
	AccountApi api = builder.create(AccountApi.class);
	Response<WResult> resp = api.checkUserId(userId).execute();
	if (resp.code() != 200) {
	    throw new StatusException(resp.message(), resp.code());
	} else {
	    return resp.body();
	}

    }

    /**
     * Clear saved reward counts.
     * 
     * @throws Exception
     */
    public TimeInfo clearRewardInfo() throws Exception {
	ApiResult result;
	Response<TimeInfo> resp;
	AuthManager m = AuthManager.getInstance();
	int retryCount = 0;

	do {
	    retryCount++;
	    Retrofit builder = m.createAuthroizedBuilder();
	    AccountApi api = builder.create(AccountApi.class);
	    resp = api.clearRewardInfo().execute();

	    result = new ApiResult(resp.message(), resp.code());

	    if ((result.getStatus() == ApiStatus.INVALID_TOKEN || result.getStatus() == ApiStatus.INVALID_GRANT)
		    && retryCount <= 1) {
		// refreshToken() refreshes and then checks the device; that check goes through checkDevice
		// above, whose own refresh skips the device check.
		m.refreshToken();
	    } else {
		retryCount = 0;
		break;
	    }

	} while (retryCount > 0);

	if (resp.code() != 200) {
	    throw new StatusException(resp.message(), resp.code());
	} else {
	    return resp.body();
	}

    }

    /**
     * Deletes all favorites for this account.
     * 
     * @throws Exception
     */
    public WResult deleteAllFavs() throws Exception {
	ApiResult result;
	Response<WResult> resp;
	AuthManager m = AuthManager.getInstance();
	int retryCount = 0;

	do {
	    retryCount++;
	    Retrofit builder = m.createAuthroizedBuilder();
	    AccountApi api = builder.create(AccountApi.class);
	    resp = api.deleteAllFavs().execute();

	    result = new ApiResult(resp.message(), resp.code());

	    if ((result.getStatus() == ApiStatus.INVALID_TOKEN || result.getStatus() == ApiStatus.INVALID_GRANT)
		    && retryCount <= 1) {
		m.refreshToken();
	    } else {
		retryCount = 0;
		break;
	    }

	} while (retryCount > 0);

	if (resp.code() != 200) {
	    throw new StatusException(resp.message(), resp.code());
	} else {
	    return resp.body();
	}

    }

    /**
     * Results favorite count information for this account.
     * 
     * @throws Exception
     */
    public FavCounts favCounts() throws Exception {
	ApiResult result;
	Response<FavCounts> resp;
	AuthManager m = AuthManager.getInstance();
	int retryCount = 0;

	do {
	    retryCount++;
	    Retrofit builder = m.createAuthroizedBuilder();
	    AccountApi api = builder.create(AccountApi.class);
	    resp = api.favCounts().execute();

	    result = new ApiResult(resp.message(), resp.code());

	    if ((result.getStatus() == ApiStatus.INVALID_TOKEN || result.getStatus() == ApiStatus.INVALID_GRANT)
		    && retryCount <= 1) {
		m.refreshToken();
	    } else {
		retryCount = 0;
		break;
	    }

	} while (retryCount > 0);

	if (resp.code() != 200) {
	    throw new StatusException(resp.message(), resp.code());
	} else {
	    return resp.body();
	}

    }

    /**
     * Results time information for this account.
     * 
     * @throws Exception
     */
    public TimeInfo getTimeInfo() throws Exception {
	ApiResult result;
	Response<TimeInfo> resp;
	AuthManager m = AuthManager.getInstance();
	int retryCount = 0;

	do {
	    retryCount++;
	    Retrofit builder = m.createAuthroizedBuilder();
	    AccountApi api = builder.create(AccountApi.class);
	    resp = api.getTimeInfo().execute();

	    result = new ApiResult(resp.message(), resp.code());

	    if ((result.getStatus() == ApiStatus.INVALID_TOKEN || result.getStatus() == ApiStatus.INVALID_GRANT)
		    && retryCount <= 1) {
		m.refreshToken();
	    } else {
		retryCount = 0;
		break;
	    }

	} while (retryCount > 0);

	if (resp.code() != 200) {
	    throw new StatusException(resp.message(), resp.code());
	} else {
	    return resp.body();
	}

    }

    /**
     * Request to remove this account from the application.
     * 
     * @throws Exception
     */
    public WResult leave() throws Exception {
	ApiResult result;
	Response<WResult> resp;
	AuthManager m = AuthManager.getInstance();
	int retryCount = 0;

	do {
	    retryCount++;
	    Retrofit builder = m.createAuthroizedBuilder();
	    AccountApi api = builder.create(AccountApi.class);
	    resp = api.leave().execute();

	    result = new ApiResult(resp.message(), resp.code());

	    if ((result.getStatus() == ApiStatus.INVALID_TOKEN || result.getStatus() == ApiStatus.INVALID_GRANT)
		    && retryCount <= 1) {
		m.refreshToken();
	    } else {
		retryCount = 0;
		break;
	    }

	} while (retryCount > 0);

	if (resp.code() != 200) {
	    throw new StatusException(resp.message(), resp.code());
	} else {
	    return resp.body();
	}

    }

    /**
     * Puts a content on the main home page of this account at the given
     * index.
     * 
     * @param id
     * @param index
     * @throws Exception
     */
    public WResult putHomeMain(String id, int index) throws Exception {
	ApiResult result;
	Response<WResult> resp;
	AuthManager m = AuthManager.getInstance();
	int retryCount = 0;

	do {
	    retryCount++;
	    Retrofit builder = m.createAuthroizedBuilder();
	    AccountApi api = builder.create(AccountApi.class);
	    // The request is rebuilt on each pass but always with the same id and index.
	    PutHomeMainContentRequest request = new PutHomeMainContentRequest(id, index);
	    resp = api.putHomeMain(request).execute();

	    result = new ApiResult(resp.message(), resp.code());

	    if ((result.getStatus() == ApiStatus.INVALID_TOKEN || result.getStatus() == ApiStatus.INVALID_GRANT)
		    && retryCount <= 1) {
		m.refreshToken();
	    } else {
		retryCount = 0;
		break;
	    }

	} while (retryCount > 0);

	if (resp.code() != 200) {
	    throw new StatusException(resp.message(), resp.code());
	} else {
	    return resp.body();
	}

    }

    /**
     * Register a new account into the application.
     * 
     * @param acc
     * @throws Exception
     */
    public WResult register(Account acc) throws Exception {
	AuthManager m = AuthManager.getInstance();
	// Unauthorized because no credentials exist before registration.
	Retrofit builder = m.createUnAuthroizedBuilder();
	AccountApi api = builder.create(AccountApi.class);
	Response<WResult> resp = api.register(acc).execute();
	if (resp.code() != 200) {
	    throw new StatusException(resp.message(), resp.code());
	} else {
	    return resp.body();
	}

    }

    /**
     * 사용자의 시간정보를 서버로 전송하고 해당 시간정보에 대한 반환 받는다.
     * 
     * @param timeInfo
     * @throws Exception
     */
    public TimeInfo updateTimeInfo(TimeInfo timeInfo) throws Exception {
	ApiResult result;
	Response<TimeInfo> resp;
	AuthManager m = AuthManager.getInstance();
	int retryCount = 0;

	do {
	    retryCount++;
	    Retrofit builder = m.createAuthroizedBuilder();
	    AccountApi api = builder.create(AccountApi.class);
	    // Sends the given TimeInfo through the checkTimeInfo endpoint and returns the TimeInfo the
	    // server sends back.
	    resp = api.checkTimeInfo(timeInfo).execute();

	    result = new ApiResult(resp.message(), resp.code());

	    if ((result.getStatus() == ApiStatus.INVALID_TOKEN || result.getStatus() == ApiStatus.INVALID_GRANT)
		    && retryCount <= 1) {
		m.refreshToken();
	    } else {
		retryCount = 0;
		break;
	    }

	} while (retryCount > 0);

	if (resp.code() != 200) {
	    throw new StatusException(resp.message(), resp.code());
	} else {
	    return resp.body();
	}

    }
}
