/*
 * Finds, in the background, the schedule entry of one channel that covers the current time of day.
 * It loads the weekday's JSONArray through Schedule.getPreference() and takes the element at the
 * index given as the first parameter. It then binary-searches that element's channel_schedule
 * entries, which the search needs in start order with times in hh:mm a form. The result is the
 * matching entry tagged with is_schedule true. When nothing matches or any step throws, it returns
 * an object with is_song and is_schedule both false.
 */
package com.dorvanix.unicornradio.assets;

import android.os.AsyncTask;
import android.util.Log;

import com.dorvanix.unicornradio.dataclass.Schedule;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleAsyncTask extends AsyncTask<Integer, Void, JSONObject> {
    @Override
    protected JSONObject doInBackground(Integer... parms) {
        Log.w("Timer", "scheduleAsyncTask doInBackground start");
        Calendar c = Calendar.getInstance();
        JSONArray scheduleJSONObject;
        // Sunday is the default branch, so it covers Calendar.SUNDAY as well as any other value.
        switch (c.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                scheduleJSONObject = Schedule.getJsonObject(Schedule.getPreference(), "Monday");
                break;
            case Calendar.TUESDAY:
                scheduleJSONObject = Schedule.getJsonObject(Schedule.getPreference(), "Tuesday");
                break;
            case Calendar.WEDNESDAY:
                scheduleJSONObject = Schedule.getJsonObject(Schedule.getPreference(), "Wednesday");
                break;
            case Calendar.THURSDAY:
                scheduleJSONObject = Schedule.getJsonObject(Schedule.getPreference(), "Thursday");
                break;
            case Calendar.FRIDAY:
                scheduleJSONObject = Schedule.getJsonObject(Schedule.getPreference(), "Friday");
                break;
            case Calendar.SATURDAY:
                scheduleJSONObject = Schedule.getJsonObject(Schedule.getPreference(), "Saturday");
                break;
            default:
                scheduleJSONObject = Schedule.getJsonObject(Schedule.getPreference(), "Sunday");
                break;
        }

        try {
            JSONObject stationObject = scheduleJSONObject.getJSONObject(parms[0]);
            JSONArray stationArray = stationObject.getJSONArray("channel_schedule");
            // The current time is formatted and parsed back with a 12-hour pattern. It therefore
            // falls on the same reference day as the parsed entry times, and only the time of day
            // is compared.
            String strCurrentTime = String.format(Locale.US, "%d:%02d %s", c.get(Calendar.HOUR), c.get(Calendar.MINUTE), c.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM");
            Log.w("Timer", "scheduleAsyncTask doInBackground monday " + strCurrentTime);
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);
            Date date = sdf.parse(strCurrentTime);

            // The search starts at the middle entry. An empty channel_schedule gives end = -1 and
            // sample 0; getJSONObject(0) then throws, which ends in the empty result.
            int start = 0;
            int end = stationArray.length() - 1;
            int sample = (start + end) / 2;
            JSONObject currentSchedule = stationArray.getJSONObject(sample);
            Date startDate = sdf.parse(currentSchedule.getString("start_time"));
            Date endTime = sdf.parse(currentSchedule.getString("end_time"));
            if (!endTime.after(startDate)) { // ends at or after midnight
                // Example: an entry from 11:00 PM to 1:00 AM gets its end moved 24 hours later, so
                // 11:30 PM falls inside it.
                endTime = new Date(endTime.getTime() + 24 * 60 * 60 * 1000L);
            }

            int times = 0;
            Log.w("Timer", "scheduleAsyncTask doInBackground start seraching");
            // Binary search for the entry whose time range contains the current time
            while (start <= end && ((!date.after(startDate) && date.compareTo(startDate) != 0) || (!date.before(endTime) && date.compareTo(endTime) != 0))) {
                // The loop stops once start_time <= now <= end_time, with both ends inclusive. A
                // time before the start searches left. Otherwise, because the end is after the
                // start, the time is past the end and the search moves right.
                if (date.before(startDate) || date.before(endTime)) {
                    end = sample - 1;
                } else if (date.after(endTime) || date.after(startDate)) {
                    start = sample + 1;
                }
                // The entry is reloaded before the loop check. After start passes end, the entry
                // last fetched is not used, because the start > end test below returns the empty
                // result.
                sample = (start + end) / 2;
                currentSchedule = stationArray.getJSONObject(sample);
                startDate = sdf.parse(currentSchedule.getString("start_time"));
                endTime = sdf.parse(currentSchedule.getString("end_time"));
                if (!endTime.after(startDate)) {
                    endTime = new Date(endTime.getTime() + 24 * 60 * 60 * 1000L);
                }

                times += 1;
                Log.w("Timer", "scheduleAsyncTask doInBackground startTime" + currentSchedule.getString("start_time"));
                Log.w("Timer", "scheduleAsyncTask doInBackground endTime" + currentSchedule.getString("end_time"));
                Log.w("Timer", "scheduleAsyncTask doInBackground search #" + times + ", start=" + start + ", end=" + end);
            }
            Log.w("Timer", "scheduleAsyncTask doInBackground end seraching");
            if (start > end) {
                Log.w("Timer", "scheduleAsyncTask no schedule found");
                return emptyJson();
            } else {
                Log.w("Timer", "scheduleAsyncTask schedule found");
                JSONObject newJSONObject = stationArray.getJSONObject(sample);
                // The found entry is changed in place and returned, tagged as a schedule rather
                // than a song.
                newJSONObject.put("is_song", false);
                newJSONObject.put("is_schedule", true);
                return newJSONObject;
            }
        } catch (JSONException e) {
            Log.w("Timer", "scheduleAsyncTask doInBackground faild Json");
            e.printStackTrace();
        } catch (ParseException e) {
            Log.w("Timer", "scheduleAsyncTask doInBackground faild date");
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.w("Timer", "scheduleAsyncTask doInBackground faild");
        return emptyJson();
    }

    /**
     * Fallback result with both flags false and no other keys.
     */
    JSONObject emptyJson() {
        JSONObject emptyJSON = new JSONObject();
        try {
            emptyJSON.put("is_song", false);
            emptyJSON.put("is_schedule", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return emptyJSON;
    }
}
