/*
 * Declares the Retrofit interface for account calls: reading the account status, logging in,
 * signing up, linking a Facebook access token, updating profile fields, and checking whether the
 * Facebook and Twitter connections are valid. Each method returns an unexecuted Call, so the
 * caller decides whether to run it synchronously or enqueue it. The paths begin with a slash, so
 * Retrofit resolves them against the host of the base URL and drops any path in that URL.
 */
package nl.jalnedex.core.api.service;

import java.util.List;

import nl.jalnedex.core.onboarding.signup.UserSource;
import nl.sybelix.common.api.models.AccountStatusModel;
import nl.sybelix.common.api.models.FacebookConnectionModel;
import nl.sybelix.common.api.models.GenericModel;
import nl.sybelix.common.api.models.LoginModel;
import nl.sybelix.common.api.models.UserProfileUpdate;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AccountService {

    @GET("/android/accountstatus")
    Call<AccountStatusModel> GetAccountStatus();

    /**
     * The password travels in the form-encoded body, so it stays out of the URL.
     */
    @FormUrlEncoded
    @POST("/android/login")
    Call<LoginModel> Login(
            @Query("username") String username,
            @Field("password") String password);

    /**
     * The password travels in the form-encoded body, the other arguments as query parameters.
     * Retrofit writes the booleans as "true"/"false" and the int in decimal.
     */
    @FormUrlEncoded
    @POST("/android/aanmelden")
    Call<LoginModel> Aanmelden(
            @Query("email") String email,
            @Field("password") String password,
            @Query("name") String name,
            @Query("nieuwsbrief") boolean subscribeToNewsletter,
            @Query("doNotCreateDuplicateAccount") boolean doNotCreateDuplicateAccount,
            @Query("hoeSiteGevonden") int hoeSiteGevonden);

    /**
     * Both arguments go in the query string, so the token appears in the URL. By default Retrofit
     * writes the UserSource enum using its toString() value.
     */
    @POST("/android/connectfacebook")
    Call<LoginModel> ConnectFacebook(
            @Query("accessToken") String accessToken,
            @Query("userSource") UserSource userSource);

    /**
     * The whole list is sent as the request body, serialized by the converter the Retrofit client
     * was built with.
     */
    @POST("/android/UpdateUserProfile")
    Call<GenericModel> UpdateUserProfile(@Body List<UserProfileUpdate> profile);

    @GET("/android/IsValidFacebookConnection")
    Call<FacebookConnectionModel> IsValidFacebookConnection();

    @GET("/android/IsValidTwitterConnection")
    Call<GenericModel> IsValidTwitterConnection();
}
