// Stand-in for the LayaAir game engine: it runs no game script; it keeps what the host sets
// and shows a plain placeholder view where the game would render.
package layaair.game.Market;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;

public class GameEngine implements IPlugin {
    private final Context context;
    public final Map<String, String> options = new HashMap<String, String>();
    public IPluginRuntimeProxy proxy;
    private View view;

    public GameEngine(Context context) {
        this.context = context;
    }

    public void game_plugin_set_runtime_proxy(IPluginRuntimeProxy proxy) {
        this.proxy = proxy;
    }

    public void game_plugin_set_option(String key, String value) {
        options.put(key, value);
    }

    public void game_plugin_init(int type) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setText("游戏");
        view = text;
    }

    public View game_plugin_get_view() {
        return view;
    }

    public void game_plugin_onPause() {
    }

    public void game_plugin_onResume() {
    }

    public void game_plugin_onDestory() {
    }
}
