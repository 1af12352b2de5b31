package com.tm.uone.homepage;

import static com.tm.uone.homepage.HomeTesting.idle;
import static com.tm.uone.homepage.HomeTesting.pressCell;
import static com.tm.uone.homepage.HomeTesting.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tm.uone.R;
import com.tm.uone.database.ChannelDao;
import com.tm.uone.entity.ChannelpageUnit;
import com.tm.uone.entity.DiscoveryPage;
import com.tm.uone.request.DiscoverPageRequest;
import com.tm.uone.testing.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/**
 * Channel management and more channels, opened as the discovery panel opens them: with the
 * stand-in server's discovery page and the code of the channel on show.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {
    private StubServer server;
    private DiscoveryPage page;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        ChannelDao.getInstance().clearChannels();
        DiscoverPageRequest request = new DiscoverPageRequest();
        request.setListener(new DiscoverPageRequest.DiscoverPageListener() {
            public void onSuccess(DiscoveryPage index) {
                page = index;
            }

            public void onError(int returnCode, String returnMsg) {
            }
        });
        request.sendRequest();
        TestServer.waitFor(() -> page != null);
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    private ActivityController<ChannelActivity> openChannels() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelActivity.class);
        intent.putExtra("data", page);
        intent.putExtra("comefrom", "fun");
        ActivityController<ChannelActivity> controller = Robolectric.buildActivity(ChannelActivity.class, intent).setup();
        idle();
        return controller;
    }

    static List<String> storedChannels() {
        List<String> names = new ArrayList<String>();
        for (ChannelpageUnit unit : ChannelDao.getInstance().getChannels()) {
            names.add(unit.getName());
        }
        return names;
    }

    @Test
    public void channelsAreReorderedDeletedAddedAndKept() {
        ActivityController<ChannelActivity> controller = openChannels();
        ChannelActivity channels = controller.get();
        View root = channels.getWindow().getDecorView();
        DraggableGridViewPager grid = (DraggableGridViewPager) root.findViewById(R.id.userGridView);
        shown(grid, "头条");

        shown(root.findViewById(R.id.hotGridview), "体育").performClick();
        root.findViewById(R.id.tv_edit).performClick();
        idle();
        pressCell(grid, 1, 0);
        grid.getChildAt(1).findViewById(R.id.delete).performClick();
        idle();

        root.findViewById(R.id.more_channel).performClick();
        assertEquals(Arrays.asList("娱乐", "体育"), storedChannels());
        controller.pause().stop();
        ChannelMoreActivity more = Robolectric.buildActivity(ChannelMoreActivity.class,
                shadowOf(channels).getNextStartedActivity()).setup().get();
        idle();
        ListView categories = (ListView) more.findViewById(R.id.lvv_category);
        categories.performItemClick(categories.getChildAt(1), 1, 1);
        idle();
        ((View) shown(more.findViewById(R.id.lvv_web), "股票").getParent()).findViewById(R.id.tvv_webadd).performClick();
        more.findViewById(R.id.tv_commonly_used_cp_back).performClick();
        controller.restart().start().resume();
        idle();
        shown(grid, "股票");

        root.findViewById(R.id.commontitle_back).performClick();
        idle();
        assertTrue(channels.isFinishing());
        assertEquals(Arrays.asList("娱乐", "体育", "股票"), storedChannels());
    }

    @Test
    public void aGridBuiltWithoutChannelsShowsTheOnesSetLater() {
        ChannelGridAdapter adapter = new ChannelGridAdapter(RuntimeEnvironment.getApplication(),
                new GridView(RuntimeEnvironment.getApplication()), null, -1, 8);
        ChannelpageUnit unit = new ChannelpageUnit();
        unit.setName("体育");
        adapter.setChannels(Arrays.asList(unit));
        View cell = adapter.getView(0, null, new GridView(RuntimeEnvironment.getApplication()));
        assertEquals("体育", ((TextView) cell.findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void addingStopsAtTheServersChannelLimit() {
        page.setUrlAddNum(2);
        View root = openChannels().get().getWindow().getDecorView();
        shown(root.findViewById(R.id.hotGridview), "体育").performClick();
        assertEquals("最多只能添加2个哦", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_toast)).getText());
        shown(root.findViewById(R.id.hotGridview), "体育");
    }
}
