/*
 * Holds a social-login profile, bound key by key through the creator into immutable fields. The
 * class ignores unknown keys, so the profile can carry extra fields without breaking the parse.
 * Every field is a string except timezone.
 */
package org.cyberel.sing.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Without ignoreUnknown, any key not listed in the creator would make Jackson fail the whole
 * parse.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class FacebookLoginJson {

    private final String id;
    private final String first_name;
    /**
     * Stored as an int, so a missing timezone becomes 0 and cannot be told apart from a real
     * offset of zero.
     */
    private final int timezone;
    private final String locale;
    private final String email;
    private final String link;
    private final String name;
    private final String last_name;
    private final String gender;
    /**
     * Kept as the raw string, with no date parsing here.
     */
    private final String updated_time;


    /**
     * A String parameter whose key is absent arrives as null.
     */
    @JsonCreator
    public FacebookLoginJson(@JsonProperty("id") String id,
                             @JsonProperty("first_name") String first_name,
                             @JsonProperty("timezone") int timezone,
                             @JsonProperty("locale") String locale,
                             @JsonProperty("email") String email,
                             @JsonProperty("link") String link,
                             @JsonProperty("name") String name,
                             @JsonProperty("last_name") String last_name,
                             @JsonProperty("gender") String gender,
                             @JsonProperty("updated_time") String updated_time) {
        this.id = id;
        this.first_name = first_name;
        this.timezone = timezone;
        this.locale = locale;
        this.email = email;
        this.link = link;
        this.name = name;
        this.last_name = last_name;
        this.gender = gender;
        this.updated_time = updated_time;
    }

    public String getId() {
        return id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public int getTimezone() {
        return timezone;
    }

    public String getLocale() {
        return locale;
    }

    public String getEmail() {
        return email;
    }

    public String getLink() {
        return link;
    }

    public String getName() {
        return name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getGender() {
        return gender;
    }

    public String getUpdated_time() {
        return updated_time;
    }
}
