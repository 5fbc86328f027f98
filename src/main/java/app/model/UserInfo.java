/*
 * A plain mutable bean. Fields hold null, 0 and false until a setter or a deserializer fills them,
 * and nothing here checks values for null or range. Because the getters return exactly what was
 * set, any defaults must be handled by the caller.
 */
package app.model;

/**
 * A user of the photo service as the backend describes them: name, avatar, status (0 = active)
 * and the referral code with its counts and expiry.
 */
public class UserInfo {

    /**
     * Text fields may be null; for example, getUserName returns null if no name was ever set.
     */
    private String userId;
    private String email;
    private String userName;
    private String photoUrl;
    private int status;
    private String referralCode;
    private boolean hasEnteredCode;
    private int totalReferralCode;
    private long referralExpired;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /** Avatar URL, or null when the user has none. */
    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** The user's own code, which other users can enter; also the name their photos go under. */
    public String getReferralCode() {
        return referralCode;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    /**
     * The getter is named hasEnteredCode, not isHasEnteredCode. Code that maps bean properties by
     * getter name may not find it.
     */
    public boolean hasEnteredCode() {
        return hasEnteredCode;
    }

    public void setHasEnteredCode(boolean hasEnteredCode) {
        this.hasEnteredCode = hasEnteredCode;
    }

    public int getTotalReferralCode() {
        return totalReferralCode;
    }

    public void setTotalReferralCode(int totalReferralCode) {
        this.totalReferralCode = totalReferralCode;
    }

    /** When the referral reward ends, epoch milliseconds; 0 when there is none. */
    public long getReferralExpired() {
        // This value is in milliseconds, so compare it with System.currentTimeMillis and not a
        // time in seconds. Check for 0 first, because 0 means there is no reward.
        return referralExpired;
    }

    public void setReferralExpired(long referralExpired) {
        this.referralExpired = referralExpired;
    }
}
