/*
 * Holds one event parsed from a JSON object and lets it be passed between Android components as a
 * Parcelable. The public constructor reads the fields named in Events.EventsKeys and derives
 * display values from them: the weekday, the month, a start–end time string, a "+age" label and a
 * free flag. parsePendingData fills the links, the YouTube start offset, the address and the
 * coordinates, and the constructor calls it last. writeToParcel and the private Parcel constructor
 * must handle the fields in the same order, because the Parcel has no field names.
 */
package com.dorvanix.unicornradio.dataclass;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.helper.DateHelper;
import com.dorvanix.unicornradio.helper.JsonParser;

import org.json.JSONObject;

/**
 * Every field is public and mutable, so callers read them directly and no getters exist.
 */
public class EventData implements Parcelable {

    public String title;
    public String description;
    public String dateOfEvent;
    public String day;
    /**
     * Stays 0 unless date_of_event is non-empty and DateHelper returns a day for it.
     */
    public int eventMonth = 0;

    public String eventFromTo;
    public String websiteURL;
    public String facebookURL;
    public String orderTicketsURL;
    public String youtubeURL;
    /**
     * Stays 0 unless the JSON has a youtube_start_time entry; after parsing it holds that entry
     * multiplied by 1000.
     */
    public int youTubeStartTime = 0;
    public String eventAddress;
    public String latitude;
    public String longitude;

    public String fromAge;
    public boolean isFree;
    public String bannerImage;


    /**
     * Calls isEmpty and equalsIgnoreCase directly on values from JsonParser.getStringWithNotNull,
     * so it depends on that helper returning a non-null string for missing keys.
     */
    public EventData(JSONObject jsonObject) {
        title = JsonParser.getStringWithNotNull(jsonObject, Events.EventsKeys.title);
        description = JsonParser.getStringWithNotNull(jsonObject, Events.EventsKeys.description);
        dateOfEvent = JsonParser.getStringWithNotNull(jsonObject, Events.EventsKeys.date_of_event);
        day = "";
        // The month is read only when the weekday parse succeeds, so an unparseable date gives an
        // empty day and a month of 0.
        if (!dateOfEvent.isEmpty()) {
            day = DateHelper.getDayFromDateString(dateOfEvent);
            if (day == null) {
                day = "";
            } else {
                eventMonth = DateHelper.getMonthFromDateString(dateOfEvent);
            }
        }

        // Defaults to the localized all-day text and is replaced only when both times are
        // non-empty. For example, with starts 20:00 and ends 23:00 the result is "20:00 - 23:00"
        // in the app's 12- or 24-hour format. If only the start fails to parse, the result is
        // "<all-day text> - 23:00". If only the end fails, it is just the start time.
        String time = CommonCode.getString(R.string.all_day_long);
        String startDateString = JsonParser.getStringWithNotNull(jsonObject, Events.EventsKeys.event_start_time);
        String endDateString = JsonParser.getStringWithNotNull(jsonObject, Events.EventsKeys.event_end_time);
        if (!startDateString.isEmpty() && !endDateString.isEmpty()) {
            boolean is24HType = CommonCode.getInstance().isAppClockTimeType24Enabled();
            String timeFromStartDate = DateHelper.getStringTimeOnlyFromStringDate(startDateString, is24HType);
            if (timeFromStartDate != null) {
                time = timeFromStartDate;
            }
            String timeFromEndDate = DateHelper.getStringTimeOnlyFromStringDate(endDateString, is24HType);
            if (timeFromEndDate != null) {
                time += " - " + timeFromEndDate;
            }
        }
        eventFromTo = time;

        // Only the string "1" counts as free, compared case-insensitively; an empty or missing
        // value gives false.
        isFree = JsonParser.getStringWithNotNull(jsonObject, Events.EventsKeys.is_free).equalsIgnoreCase("1");

        fromAge = JsonParser.getStringWithNotNull(jsonObject, Events.EventsKeys.from_age);
        // A value of "18" becomes "+18", and an empty value stays empty with no sign added.
        if (!fromAge.isEmpty()) {
            fromAge = "+" + fromAge;
        }
        bannerImage = JsonParser.getStringWithNotNull(jsonObject, Events.EventsKeys.banner_image);

        // Runs last and can also be called again on an existing instance to replace the link,
        // address and coordinate fields from another JSON object.
        parsePendingData(jsonObject);
    }


    /**
     * Reads values in exactly the order writeToParcel writes them, ending with isFree as a byte
     * and then eventMonth and youTubeStartTime as ints. Adding or moving a field means changing
     * both methods together.
     */
    private EventData(Parcel in) {
        title = in.readString();
        description = in.readString();
        dateOfEvent = in.readString();
        day = in.readString();
        eventFromTo = in.readString();

        websiteURL = in.readString();
        facebookURL = in.readString();
        orderTicketsURL = in.readString();
        youtubeURL = in.readString();
        eventAddress = in.readString();
        latitude = in.readString();
        longitude = in.readString();

        fromAge = in.readString();
        isFree = in.readByte() != 0;

        bannerImage = in.readString();
        eventMonth = in.readInt();
        youTubeStartTime = in.readInt();
    }


    public void parsePendingData(JSONObject jsonObject) {
        websiteURL = JsonParser.getStringWithNotNull(jsonObject, Events.EventsKeys.website_url);
        facebookURL = JsonParser.getStringWithNotNull(jsonObject, Events.EventsKeys.facebook_url);
        orderTicketsURL = JsonParser.getStringWithNotNull(jsonObject, Events.EventsKeys.order_tickets_url);
        youtubeURL = JsonParser.getStringWithNotNull(jsonObject, Events.EventsKeys.youtube_url);

        String youTubeStartTimeStr;
        // Only runs when the key exists. When it is missing, youTubeStartTime keeps its current
        // value and is not scaled.
        if (jsonObject.has("youtube_start_time")) {
            youTubeStartTimeStr = JsonParser.getStringWithNotNull(jsonObject, "youtube_start_time");
            try {
                if (!youTubeStartTimeStr.isEmpty()) {
                    youTubeStartTime = Integer.parseInt(youTubeStartTimeStr);
                }
                // "90" becomes 90000. An empty string leaves the current value and still
                // multiplies it. If parseInt throws, the catch skips the multiplication, so the
                // field keeps its earlier value.
                youTubeStartTime = youTubeStartTime * 1000;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        eventAddress = JsonParser.getStringWithNotNull(jsonObject, Events.EventsKeys.event_address);
        latitude = JsonParser.getStringWithNotNull(jsonObject, Events.EventsKeys.latitude);
        longitude = JsonParser.getStringWithNotNull(jsonObject, Events.EventsKeys.longitude);
    }


    /**
     * Used by Android to rebuild instances from a Parcel through the private constructor.
     */
    public static final Creator<EventData> CREATOR = new Creator<EventData>() {
        @Override
        public EventData createFromParcel(Parcel in) {
            return new EventData(in);
        }

        @Override
        public EventData[] newArray(int size) {
            return new EventData[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(dateOfEvent);
        dest.writeString(day);
        dest.writeString(eventFromTo);

        dest.writeString(websiteURL);
        dest.writeString(facebookURL);
        dest.writeString(orderTicketsURL);
        dest.writeString(youtubeURL);
        dest.writeString(eventAddress);
        dest.writeString(latitude);
        dest.writeString(longitude);

        dest.writeString(fromAge);
        dest.writeByte((byte) (isFree ? 1 : 0));
        dest.writeString(bannerImage);
        dest.writeInt(eventMonth);
        dest.writeInt(youTubeStartTime);
    }
}
