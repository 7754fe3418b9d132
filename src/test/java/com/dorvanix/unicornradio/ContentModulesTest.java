/*
 * Drives the app's content screens from the main menu under Robolectric, the way a user would, and
 * checks what each screen shows and where each tap leads. Each test starts its own activity
 * through AppDriver, sometimes seeds stored data through the data classes' save methods first, and
 * then opens a module by its menu label. The private helpers at the end find the fragment in the
 * main frame, its list view, click rows and read the latest alert dialog. The later tests call
 * RSSParser and DateHelper directly, without opening any screen.
 */
package com.dorvanix.unicornradio;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvanix.unicornradio.adapters.EventListAdapter;
import com.dorvanix.unicornradio.assets.RSSItem;
import com.dorvanix.unicornradio.assets.RSSParser;
import com.dorvanix.unicornradio.dataclass.EventData;
import com.dorvanix.unicornradio.dataclass.Events;
import com.dorvanix.unicornradio.dataclass.Links;
import com.dorvanix.unicornradio.dataclass.News;
import com.dorvanix.unicornradio.dataclass.Schedule;
import com.dorvanix.unicornradio.dataclass.Social;
import com.dorvanix.unicornradio.fragments.AboutFragment;
import com.dorvanix.unicornradio.fragments.EventDetailFragment;
import com.dorvanix.unicornradio.fragments.FullNewsFragment;
import com.dorvanix.unicornradio.fragments.FullScheduleFragment;
import com.dorvanix.unicornradio.fragments.NewsFragment;
import com.dorvanix.unicornradio.fragments.RssFragment;
import com.dorvanix.unicornradio.events.MonthEvents;
import com.dorvanix.unicornradio.fragments.ScheduleFragment;
import com.dorvanix.unicornradio.fragments.SchedulePagerFragment;
import com.dorvanix.unicornradio.fragments.WebFragment;
import com.dorvanix.unicornradio.helper.DateHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.youtube.player.YouTubeStandalonePlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** News, Schedule, Events, Links, Social, About and RSS, opened from the menu as a user would. */
@RunWith(RobolectricTestRunner.class)
public class ContentModulesTest {

    /**
     * Base folder of the feed files; the parser test appends a file name to it for each feed it
     * reads.
     */
    private static final String FEEDS = "https://www.radioapp.example/account/users.assets/1001/rss/";

    @Test
    public void newsListRefreshesAndOpensTheFullItem() {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        // Seeds one stored news item before the screen opens, so the first list shows exactly that
        // single row.
        News.saveInPrefrecenc("[{\"title\":\"Old\",\"news_summary\":\"S\",\"news_date_time\":\"2020-01-01 10:00:00\",\"news_thumb\":\"\",\"news_image\":\"\"}]");
        assertTrue(AppDriver.openMenuItem(main, "News"));
        ListView list = list(main);
        assertEquals(1, list.getAdapter().getCount());
        ((NewsFragment) top(main)).onRefresh();
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() == 3, 20000));
        AppDriver.idle(300);
        assertTrue(AppDriver.visibleTexts(main).stream().anyMatch(t -> t.matches("\\d+ \\w+ ago")));    // 2026-12-08, counted from today
        BackendServer.setAnswering(false);    // a refresh that fails keeps the stored list
        try {
            ((NewsFragment) top(main)).onRefresh();
            AppDriver.idle(3000);
        } finally {
            BackendServer.setAnswering(true);
        }
        // Leaving and reopening News rebuilds the list from storage, so three rows here show that
        // the earlier successful refresh was kept despite the failed one.
        main.onBackPressed();
        assertTrue(AppDriver.openMenuItem(main, "News"));
        assertEquals(3, list(main).getAdapter().getCount());
        // Row 0 is the newest of the three served items; its author, timestamp and body are
        // expected on the full view.
        click(list(main), 0);
        assertTrue(top(main) instanceof FullNewsFragment);
        List<String> texts = AppDriver.visibleTexts(main);
        assertTrue(texts.contains("Mia Stone"));
        assertTrue(texts.contains("2026-12-08 09:30:00"));
        assertTrue(texts.contains("The Unicorn City music awards named Unicorn Radio the best local station of 2026. Thank you for listening!"));
        // Tapping the link text must put a fragment on top whose "url" argument is that item's
        // page.
        top(main).getView().findViewById(R.id.fullNewsLinkTextView).performClick();
        AppDriver.idle(500);
        assertEquals("https://www.radioapp.example/station/1001/news/301", top(main).getArguments().getString("url"));
    }

    @Test
    public void refreshesThatEndAfterTheUserLeftDoNotCrash() {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        // Each module is opened fresh, then AppDriver starts a refresh and switches to About
        // before it ends; the test passes if nothing throws.
        for (String module : new String[]{"News", "Events", "RSS"}) {
            assertTrue(AppDriver.openMenuItem(main, module));
            AppDriver.refreshThenLeave(main, top(main), "About");
        }
    }

    @Test
    public void emptyListsShowTheirMessages() {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        // Empty arrays for News, Links and Events, and a Sunday schedule whose only channel has no
        // programmes, make every screen take its empty branch.
        News.saveInPrefrecenc("[]");
        Links.saveInPrefrecenc("[]");
        new Events().saveInPreference("[]");
        Schedule.saveInPrefrecenc("{\"Sunday\":[{\"channel_name\":\"Unicorn Radio Main\",\"channel_schedule\":[]}]}");
        assertTrue(AppDriver.openMenuItem(main, "News"));
        assertEquals("Unicorn Radio has no news yet.", alertText());
        assertTrue(AppDriver.openMenuItem(main, "Links"));
        assertEquals("Unicorn Radio has no links yet.", alertText());
        assertTrue(AppDriver.openMenuItem(main, "Events"));
        assertEquals("Unicorn Radio has no events yet.", alertText());
        assertTrue(AppDriver.openMenuItem(main, "Schedule"));
        // Position 0 of the day list is the "Choose a day" header, so 1 is Sunday and 2 is Monday.
        click(list(main), 1);
        // Sunday exists but its channel list is empty, so the message appears inside the page
        // rather than as an alert.
        assertTrue(AppDriver.visibleTexts(main).contains("Unicorn Radio Main has no programmes on Sunday."));
        main.onBackPressed();
        AppDriver.idle(300);
        // Monday has no entry at all in the stored schedule, so this case is shown as an alert
        // dialog instead.
        click(list(main), 2);
        assertEquals("There is no schedule on Monday at Unicorn Radio.", alertText());
        ScheduleFragment channel = new ScheduleFragment();    // a channel whose schedule did not come
        android.os.Bundle args = new android.os.Bundle();
        args.putString("day", "Sunday");
        args.putString("channel", "Unicorn Classics");
        channel.setArguments(args);
        // commitNow builds the fragment's view at once, so its text can be read on the next line
        // without idling.
        main.getSupportFragmentManager().beginTransaction().add(R.id.mainFrameLayout, channel).commitNow();
        assertTrue(AppDriver.visibleTexts(main).contains("Unicorn Classics has no programmes on Sunday."));
    }

    @Test
    public void scheduleShowsTheDaysChannelsAndOpensAProgramme() {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        assertTrue(AppDriver.openMenuItem(main, "Schedule"));
        // The first row of the day list is a text header, not a day.
        assertEquals("Choose a day", list(main).getAdapter().getItem(0));
        click(list(main), 1);
        assertTrue(top(main) instanceof SchedulePagerFragment);
        View pager = top(main).getView();
        TextView channel = (TextView) pager.findViewById(R.id.channelTextView);
        assertEquals("Unicorn Radio Main", channel.getText().toString());
        // On the first channel there is no earlier one, so the left arrow is hidden while the
        // right one stays usable.
        assertEquals(View.INVISIBLE, pager.findViewById(R.id.leftImageButton).getVisibility());
        List<String> texts = AppDriver.visibleTexts(main);
        assertTrue(texts.contains("Night Owls"));
        assertTrue(texts.contains("12:00 AM"));
        pager.findViewById(R.id.rightImageButton).performClick();
        AppDriver.idle(500);
        assertEquals("Unicorn Classics", channel.getText().toString());
        // After one step right, the second child page holds the programmes of the second channel;
        // its first row opens that programme.
        Fragment page = top(main).getChildFragmentManager().getFragments().get(1);
        click((ListView) page.getView().findViewById(R.id.refershListView), 0);
        assertTrue(top(main) instanceof FullScheduleFragment);
        assertEquals("Sunday", top(main).getArguments().getString("day"));
    }

    @Test
    public void eventsGroupByMonthFromTheCurrentOne() {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        // DateHelper.getMonth() is zero-based, as the later +1 when building the month field
        // shows.
        int now = DateHelper.getMonth();
        // Worked example with now = 11 (December): next is (12 % 12) + 1 = 1, previous is (22 %
        // 12) + 1 = 11, this month is 12.
        String nextMonth = String.format(Locale.US, "2027-%02d-05 00:00:00", (now + 1) % 12 + 1);
        String lastMonth = String.format(Locale.US, "2027-%02d-05 00:00:00", (now + 11) % 12 + 1);
        String thisMonth = String.format(Locale.US, "2027-%02d-05 00:00:00", now + 1);
        // Events are stored out of order, with two in the current month, so grouping and ordering
        // must both come from the screen.
        new Events().saveInPreference("[{\"title\":\"Last\",\"date_of_event\":\"" + lastMonth + "\"},"
                + "{\"title\":\"Next\",\"date_of_event\":\"" + nextMonth + "\"},"
                + "{\"title\":\"This\",\"date_of_event\":\"" + thisMonth + "\"},"
                + "{\"title\":\"Also this\",\"date_of_event\":\"" + thisMonth + "\"}]");
        assertTrue(AppDriver.openMenuItem(main, "Events"));
        ExpandableListView list = (ExpandableListView) list(main);
        // Three distinct months give three groups; the order expected is current, then next, then
        // previous, so months wrap from the current one and the year in the dates plays no part in
        // the order.
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        assertEquals(DateHelper.getMonth(now), ((TextView) list.getExpandableListAdapter().getGroupView(0, true, null, list).findViewById(R.id.tvEventListHeader)).getText().toString());
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        // Only the current month's group starts expanded.
        assertTrue(list.isGroupExpanded(0));
        assertFalse(list.isGroupExpanded(1));
        assertEquals(DateHelper.getMonth((now + 1) % 12), ((TextView) list.getExpandableListAdapter().getGroupView(1, false, null, list).findViewById(R.id.tvEventListHeader)).getText().toString());
        assertEquals(DateHelper.getMonth((now + 11) % 12), ((TextView) list.getExpandableListAdapter().getGroupView(2, false, null, list).findViewById(R.id.tvEventListHeader)).getText().toString());
    }

    @Test
    public void eventsShowNothingLeftFromBefore() throws Exception {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        MonthEvents month = new MonthEvents();
        // A and B differ in both fields, so a row rebuilt for B from A's view shows whether every
        // field is reset.
        month.eventDataArrayList.add(new EventData(new JSONObject("{\"title\":\"A\",\"is_free\":\"1\",\"from_age\":\"18\"}")));
        month.eventDataArrayList.add(new EventData(new JSONObject("{\"title\":\"B\",\"is_free\":\"0\",\"from_age\":\"16\"}")));
        EventListAdapter adapter = new EventListAdapter(main, new ArrayList<>(Collections.singletonList(month)));
        // The view built for child 0 is passed back as the recycled view for child 1, as a list
        // does when scrolling.
        View row = adapter.getChildView(0, 1, false, adapter.getChildView(0, 0, false, null, null), null);
        assertEquals("+16", ((TextView) row.findViewById(R.id.tvEventOption1)).getText().toString());
        // Whatever A's row set on the second option must be cleared when the view is reused for B.
        assertEquals(View.GONE, row.findViewById(R.id.tvEventOption2).getVisibility());

        assertTrue(AppDriver.openMenuItem(main, "Events"));    // a refresh that finds no events empties the list
        ExpandableListView events = (ExpandableListView) list(main);
        // While the events file is served as an empty array, a held pull-to-refresh is answered,
        // so the list reloads with nothing.
        AppDriver.serving("events.json", "[]", () -> {
            AppDriver.pullToRefreshHeld(top(main));
            AppDriver.answerRefresh();
        });
        assertEquals("Unicorn Radio has no events yet.", alertText());
        // The expandable list must be emptied too, not left showing the earlier events after the
        // alert.
        assertEquals(0, events.getCount());
    }

    @Test
    public void eventDetailShowsTheEventAndItsButtonsOpenWhatTheyName() {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        assertTrue(AppDriver.openMenuItem(main, "Events"));
        List<String> texts = AppDriver.visibleTexts(main);
        assertTrue(texts.contains("Unicorn Winter Concert"));
        assertTrue(texts.contains("08:00 PM - 11:30 PM"));
        assertTrue(texts.contains("+16"));
        ExpandableListView events = (ExpandableListView) list(main);
        // With the first group expanded, flat position 1 is its first child, the first event of
        // the current month.
        events.performItemClick(null, 1, 1);
        AppDriver.idle(800);
        assertTrue(top(main) instanceof EventDetailFragment);
        texts = AppDriver.visibleTexts(main);
        assertTrue(texts.contains("Saturday, 19 December 2026"));
        assertTrue(texts.contains("08:00 PM - 11:30 PMhs"));
        assertTrue(texts.contains("City Hall, Unicorn City"));
        // Reads the last marker in GoogleMap.added(); it must carry the event's title and
        // longitude, compared within 1e-9.
        MarkerOptions marker = GoogleMap.added().get(GoogleMap.added().size() - 1);
        assertEquals("Unicorn Winter Concert", marker.getTitle());
        assertEquals(-74.0060, marker.getPosition().longitude, 1e-9);

        ListView detail = (ListView) top(main).getView().findViewById(R.id.lvEventsDetail);
        // Registering a handler for this watch link lets the package manager resolve it, so the
        // detail row can start the player intent carrying the video id.
        Intent youtube = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=Xk3qGZ7aB1c"));
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "com.google.android.youtube";
        viewer.activityInfo.name = "Watch";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(youtube, viewer);
        // Detail rows are fixed by position here: 4 is the video, 6 is sharing and 5 is tickets.
        detail.performItemClick(null, 4, 4);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals("Xk3qGZ7aB1c", started.getStringExtra(YouTubeStandalonePlayer.EXTRA_VIDEO_ID));
        detail.performItemClick(null, 6, 6);
        // The share is started through a chooser, so the actual share intent is read from its
        // EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Only the start of the text is checked: name, short date and time range, each on its own
        // line.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Event name - Unicorn Winter Concert\nEvent Date - 19 Dec 2026\nEvent Time - 08:00 PM - 11:30 PM\n"));
        detail.performItemClick(null, 5, 5);
        AppDriver.idle(500);
        assertTrue(top(main) instanceof WebFragment);
        assertEquals("https://www.radioapp.example/station/1001/tickets", top(main).getArguments().getString("url"));
    }

    @Test
    public void eventMapResumesWithTheScreen() {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        assertTrue(AppDriver.openMenuItem(main, "Events"));
        ((ExpandableListView) list(main)).performItemClick(null, 1, 1);
        AppDriver.idle(800);
        EventDetailFragment detail = (EventDetailFragment) top(main);
        // A one-element array lets the anonymous subclass record the call, since a local captured
        // there must be effectively final.
        boolean[] resumed = {false};
        // Replacing the fragment's map view with a stub shows whether the fragment's onResume
        // forwards to the map view's onResume.
        detail.mapView = new MapView(main) {
            @Override
            public void onResume() {
                resumed[0] = true;
            }
        };
        detail.onResume();
        assertTrue(resumed[0]);
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void eventDetailOnTabletKeepsItsButtonsAfterAWebPage() {
        TabletMainActivity main = AppDriver.startApp(TabletMainActivity.class);
        assertTrue(AppDriver.openMenuItem(main, "Events"));
        ((ExpandableListView) list(main)).performItemClick(null, 1, 1);
        AppDriver.idle(800);
        // The row count taken before leaving is compared after coming back, so rows that were lost
        // or added twice on the rebuild would fail the check.
        int rows = ((ListView) top(main).getView().findViewById(R.id.lvEventsDetail)).getAdapter().getCount();
        ((ListView) top(main).getView().findViewById(R.id.lvEventsDetail)).performItemClick(null, 2, 2);   // Website
        AppDriver.idle(500);
        assertTrue(top(main) instanceof WebFragment);
        main.onBackPressed();
        AppDriver.idle(500);
        assertTrue(top(main) instanceof EventDetailFragment);
        assertEquals(rows, ((ListView) top(main).getView().findViewById(R.id.lvEventsDetail)).getAdapter().getCount());
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void linksOpenInWebFragmentOnTablet() {
        TabletMainActivity main = AppDriver.startApp(TabletMainActivity.class);
        assertTrue(AppDriver.openMenuItem(main, "Links"));
        String linksTitle = main.getTitle().toString();
        // Row 1 of the links list must hold this label, and its page and title are checked once it
        // is opened.
        assertEquals("Listener Club", list(main).getAdapter().getItem(1));
        click(list(main), 1);
        assertTrue(top(main) instanceof WebFragment);
        assertEquals("https://www.radioapp.example/station/1001/club.html", top(main).getArguments().getString("url"));
        // Opening a link also sets the activity title to the link's name.
        assertEquals("Listener Club", main.getTitle().toString());
        main.onBackPressed();     // Back to the list shows its title again, then to the radio pane alone the app's
        AppDriver.idle(500);
        assertEquals(linksTitle, main.getTitle().toString());
        main.onBackPressed();
        AppDriver.idle(500);
        // After the second back press, no fragment remains in the main frame, and the title
        // returns to the app name string.
        assertNull(top(main));
        assertEquals(main.getString(R.string.app_name), main.getTitle().toString());
    }

    @Test
    public void socialShowsTheStationsPagesAndShares() {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        // Twitter holds only a scheme and Instagram is empty, and both rows must be hidden; the
        // empty share text makes the share use the default message.
        Social.saveInPrefrecenc("{\"facebook\":\"https://www.facebook.com/unicornradio\",\"twitter\":\"http://\",\"instagram\":\"\","
                + "\"youtube\":\"https://www.youtube.com/unicornradio\",\"share_text\":\"\"}");
        assertTrue(AppDriver.openMenuItem(main, "Social"));
        View social = top(main).getView();
        assertEquals(View.GONE, social.findViewById(R.id.twitterTableRow).getVisibility());
        assertEquals(View.GONE, social.findViewById(R.id.instagramTableRow).getVisibility());
        social.findViewById(R.id.shareImageView).performClick();
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The default message names the channel playing and ends with the app's store page.
        assertEquals("I'm listening now to \"Unicorn Radio Main\" on Unicorn Radio\nhttps://play.google.com/store/apps/details?id=com.dorvanix.unicornradio",
                share.getStringExtra(Intent.EXTRA_TEXT));
        // A social row opens its page inside the app's web fragment rather than starting another
        // app.
        social.findViewById(R.id.youtubeTableRow5).performClick();
        AppDriver.idle(500);
        assertTrue(top(main) instanceof WebFragment);
        assertEquals("https://www.youtube.com/unicornradio", top(main).getArguments().getString("url"));
    }

    @Test
    public void aboutShowsThePageHtml() {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        assertTrue(AppDriver.openMenuItem(main, "About"));
        assertTrue(top(main) instanceof AboutFragment);
        WebView web = (WebView) top(main).getView().findViewById(R.id.aboutWebView);
        // The about page is loaded as Base64 data, so it is decoded before its HTML is checked.
        String html = new String(Base64.decode(shadowOf(web).getLastLoadData().data, Base64.DEFAULT));
        assertTrue(html.contains("text=\"#FFFFFF\""));
        assertTrue(html.contains("<p>Unicorn Radio plays the best music in Unicorn City, day and night, on three channels.</p>"));
    }

    @Test
    public void rssFeedOpensItsItemsAndAnItemOpensItsLink() {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        assertTrue(AppDriver.openMenuItem(main, "RSS"));
        assertEquals("Music Charts", list(main).getAdapter().getItem(1));
        click(list(main), 0);
        assertTrue(top(main) instanceof RssFragment);
        ListView items = list(main);
        // The chosen feed is downloaded in the background; the test waits until its adapter exists
        // and holds three items.
        assertTrue(AppDriver.waitFor(() -> items.getAdapter() != null && items.getAdapter().getCount() == 3, 20000));
        AppDriver.idle(300);
        assertTrue(AppDriver.visibleTexts(main).contains("Wake up with Leo and Ava from 6 to 10 AM."));
        // Row 1 of the feed opens its item link in the web fragment.
        click(items, 1);
        assertTrue(top(main) instanceof WebFragment);
        assertEquals("https://www.radioapp.example/station/1001/news/301", top(main).getArguments().getString("url"));
    }

    @Test
    public void aTapWhileTheFeedRefreshesOpensTheRowShown() {
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        assertTrue(AppDriver.openMenuItem(main, "RSS"));
        click(list(main), 0);
        ListView items = list(main);
        assertTrue(AppDriver.waitFor(() -> items.getAdapter() != null && items.getAdapter().getCount() == 3, 20000));
        // The feed file is swapped for a one-item feed while a held refresh is answered.
        AppDriver.serving("station-news.xml", "<rss><channel><title>News</title><item><title>New</title>"
                + "<link>https://www.radioapp.example/station/1001/news/303</link></item></channel></rss>", () -> {
            AppDriver.pullToRefreshHeld(top(main));
            AppDriver.answerRefresh();
        });
        // Building the view for position 2 needs at least three rows in the adapter; the tap must
        // open the link of the row shown there, not an item of the new one-item feed.
        click(items, 2);
        assertEquals("https://www.radioapp.example/station/1001/news/302", top(main).getArguments().getString("url"));
    }

    @Test
    public void rssParserReadsFeedsWithAndWithoutPictures() throws Exception {
        AppDriver.idle(0);
        RSSParser parser = new RSSParser();
        // A feed that declares a channel picture reports its address; each item also reports its
        // own picture.
        assertEquals("https://www.stationhost.example/account/users.assets/1001/images/rss_logo.png", parser.getRSSFeed(FEEDS + "station-news.xml").getImage());
        List<RSSItem> news = parser.getRSSFeedItems(FEEDS + "station-news.xml");
        assertEquals("https://www.stationhost.example/account/users.assets/1001/images/news_award.jpg", news.get(0).getImage());
        assertEquals("https://www.stationhost.example/account/users.assets/1001/images/news_morning.jpg", news.get(1).getImage());
        assertEquals("Mon, 30 Nov 2026 17:00:00 +0000", news.get(1).getPubdate());
        // A feed with no pictures returns an empty string for both the channel and its items, and
        // isImageValid is then false.
        assertEquals("", parser.getRSSFeed(FEEDS + "music-charts.xml").getImage());
        RSSItem chart = parser.getRSSFeedItems(FEEDS + "music-charts.xml").get(0);
        assertEquals("1. Silver Lights - Ella Brightwater", chart.getTitle());
        assertEquals("", chart.getImage());
        assertFalse(chart.isImageValid());
    }

    @Test
    public void dateHelperReadsTheEventDates() {
        assertEquals("19", DateHelper.getDayFromDateString("2026-12-19 20:00:00"));
        // The month is zero-based: December gives 11.
        assertEquals(11, DateHelper.getMonthFromDateString("2026-12-19 20:00:00"));
        assertEquals("20:00", DateHelper.getStringTimeOnlyFromStringDate("2026-12-19 20:00:00", true));
        assertEquals("08:00 PM", DateHelper.getStringTimeOnlyFromStringDate("2026-12-19 20:00:00", false));
        assertEquals("Saturday, 19 December 2026", DateHelper.getFormatedString("2026-12-19 00:00:00"));
        assertEquals("19 Dec 2026", DateHelper.getOnlyDate("2026-12-19 00:00:00"));
        // Month names are indexed the same zero-based way, so 0 is January.
        assertEquals("January", DateHelper.getMonth(0));
        // A date that is not in the year-month-day form gives null, and so does an empty string
        // for the time.
        assertNull(DateHelper.getDayFromDateString("19/12/2026"));
        assertNull(DateHelper.getStringTimeOnlyFromStringDate("", true));
        // An unreadable date gives month 0, which is the same value January returns.
        assertEquals(0, DateHelper.getMonthFromDateString("soon"));
    }

    /**
     * The fragment now in the main frame, or null when only the base screen is left.
     */
    private static Fragment top(FragmentActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout);
    }

    /**
     * Each list screen uses the same list id; an ExpandableListView is a ListView too, so the
     * event tests cast this result further.
     */
    private static ListView list(FragmentActivity main) {
        return (ListView) top(main).getView().findViewById(R.id.refershListView);
    }

    /**
     * Builds a real row view through the adapter so item click handlers that read the clicked view
     * get one; the position also serves as the row id.
     */
    private static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppDriver.idle(800);
    }

    /**
     * Idles first so a dialog shown during the last step is up, then reads the message from the
     * newest dialog.
     */
    private static String alertText() {
        AppDriver.idle(300);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_helper_content)).getText().toString();
    }
}
