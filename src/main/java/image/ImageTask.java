/*
 * A serializable data holder for one photo, filled through setters and read by the image loaders
 * and photo screens. Only the presence of a thumbnail URL decides which placeholder path is taken:
 * a thumbnail switches getPlaceholderMode to the blurred-thumbnail path, and a null one falls back
 * to the palette colour. Two setters write the single image URL field, so whichever runs last
 * wins. The palette is read back only under the placeholder-colour name.
 */
package image;

import java.io.Serializable;

/**
 * One photo: a stock background (image and thumbnail URLs) or a user photo from the photo service
 * (id, place, uploader, likes...). PhotoService sets the image URL as the full URL and the main
 * colour as the palette; the loaders read them as the image URL and the placeholder colour.
 */
public class ImageTask implements Serializable {

    /**
     * Every field is a primitive or a String, so default Java serialization covers the whole
     * object, for example when it travels in an Intent extra. Numeric fields are 0 until set.
     */
    private int id;
    private double lat;
    private double lng;
    /**
     * Both setImageUrl and setFullUrl write this field; there is no separate full-size field.
     */
    private String imageUrl;
    private String thumbUrl;
    private String url;
    private String avatarUrl;
    private String userId;
    private String userName;
    private boolean liked;
    private int totalLiked;
    private int status;
    private long dt;
    private long dateTaken;
    /**
     * Read through getPlaceholderColor, since there is no getPalette.
     */
    private String palette;
    private String avatarPalette;
    private String conditions;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    /** The absolute URL of the image. */
    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * An alias of setImageUrl: calling both keeps only the value from the second call.
     */
    public void setFullUrl(String fullUrl) {
        this.imageUrl = fullUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    /** A user photo's path on its photo host, which is also its storage key. */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public int getTotalLiked() {
        return totalLiked;
    }

    public void setTotalLiked(int totalLiked) {
        this.totalLiked = totalLiked;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** Upload time, epoch milliseconds. */
    public long getDt() {
        return dt;
    }

    public void setDt(long dt) {
        this.dt = dt;
    }

    /** When the photo was taken, epoch milliseconds; 0 when unknown. */
    public long getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    public void setPalette(String palette) {
        this.palette = palette;
    }

    /** The photo's main colour (#RRGGBB), shown while the image loads. */
    public String getPlaceholderColor() {
        return palette;
    }

    /**
     * Negative when a thumbnail is shown blurred while the image loads (stock photos); zero when
     * the placeholder colour is shown instead (user photos).
     */
    public int getPlaceholderMode() {
        // Any non-null thumbUrl gives -1, an empty string included; only null gives 0.
        return thumbUrl != null ? -1 : 0;
    }

    public String getAvatarPalette() {
        return avatarPalette;
    }

    public void setAvatarPalette(String avatarPalette) {
        this.avatarPalette = avatarPalette;
    }

    /** The weather condition key the photo was shared under, e.g. "rain" or "clear-night". */
    public String getConditions() {
        return conditions;
    }

    public void setConditions(String conditions) {
        this.conditions = conditions;
    }
}
