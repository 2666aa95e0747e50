package app.widget.listener;

import app.icons.SocketClient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.core.CoreInitializer;
import app.model.CheatEntry;

public class LaunchClickListener implements View.OnClickListener {
    final CheatEntry item;
    final Context context;

    public LaunchClickListener(CheatEntry item, Context context) {
        this.item = item;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        if (!CoreInitializer.instance.checkMarketInstalled(view.getContext())) {
            return;
        }
        if (item.chineseName.contains("启动黑屏点我")) {
            try {
                Class activityClass = Class.forName("com.tocaboca.tocalifeworld.test");
                Activity activity = (Activity) activityClass.newInstance();

                Intent intent = new Intent(context, activity.getClass());

                context.startActivity(intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }

        SocketClient.getInstance().send(item.key, (int) System.currentTimeMillis());
    }
}
