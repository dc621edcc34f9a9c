/*
 * Provides a Quick Settings tile that turns a shared enable switch on and off and shows a status
 * label from HiFiStatus. The switch is held in the static Enable field and saved through
 * LocalDataUtil under Setting/EnableTile, and getEnable reads that saved copy. onCreate registers
 * TileStateReceiver for TILE_STATE_ACTION. onStartListening and onStopListening broadcast that
 * action through SetTileState, so the receiver sets both the switch and the tile state from the
 * TileState extra. onClick shows an alert and then either toggles the tile or forces it active,
 * depending on CanClick.
 */
package music.hifistatus;

import App.Alert;

import Util.LocalDataUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.service.quicksettings.Tile;

public class TileService extends android.service.quicksettings.TileService {
    /**
     * While this is false, a click always forces the tile active instead of toggling it.
     */
    private boolean CanClick = false;
    /**
     * Counts onStartCommand calls for the whole process.
     */
    public static int Code = 0;
    public static boolean Enable = true;
    private TileStateReceiver TileStateReceiver;
    private android.graphics.drawable.Icon icon;

    /**
     * An inner class, so it can call the service's getQsTile and SetEnable. Intents with a null or
     * different action are ignored.
     */
    public class TileStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            if (intent.getAction() == null) {
                return;
            }

            if (!intent.getAction().equals(TILE_STATE_ACTION)) {
                return;
            }

            // getExtras() is expected to be non-null, which is the case for intents built by
            // SetTileState; a missing key reads as false.
            boolean EnableTileState = intent.getExtras().getBoolean("TileState");
            if (EnableTileState) {
                SetEnable(true);
                getQsTile().setState(Tile.STATE_ACTIVE);
            } else {
                SetEnable(false);
                getQsTile().setState(Tile.STATE_INACTIVE);
            }
            if (icon != null) {
                getQsTile().setIcon(icon);
            }
            getQsTile().updateTile();
        }
    }

    public static boolean getEnable(Context Context) {
        return LocalDataUtil.getBooleanData(Context, "Setting", "EnableTile");
    }

    /**
     * Updates the static field right away and saves the value asynchronously, so getEnable can
     * briefly return the older value.
     */
    private void SetEnable(boolean Enable) {
        TileService.Enable = Enable;
        LocalDataUtil.putBooleanDataASync(getApplicationContext(), "Setting", "EnableTile", TileService.Enable);
    }

    private static final String TILE_STATE_ACTION = "music.hifistatus.TileState";
    /**
     * Any registered TileStateReceiver, this service's own included, applies the value and
     * refreshes the tile.
     */
    public static void SetTileState(Context Context, boolean EnableTile) {
        Intent TileStateIntent = new Intent(TILE_STATE_ACTION);
        TileStateIntent.putExtra("TileState", EnableTile);
        Context.sendBroadcast(TileStateIntent);
    }

    @Override
    public void onTileAdded() {
        super.onTileAdded();
    }

    @Override
    public void onTileRemoved() {
        super.onTileRemoved();
        this.stopSelf();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The icon is built once and then set again on every tile update in onClick and in the
        // receiver.
        icon = android.graphics.drawable.Icon.createWithResource(getApplicationContext(), R.drawable.svg_audio);
        CreateTileStateReceiver();
        Alert.initScreenSize();
        HeadsetReceiver.getHeadsetReceiver(getApplicationContext());
    }

    private void CreateTileStateReceiver() {
        // The null check keeps this to one registration for each service instance; onDestroy
        // unregisters it.
        if (TileStateReceiver == null) {
            TileStateReceiver = new TileStateReceiver();
            IntentFilter f = new IntentFilter();
            f.addAction(TILE_STATE_ACTION);
            // On SDK 31 and later the receiver is registered as not exported, which limits it to
            // broadcasts from this app.
            if (Build.VERSION.SDK_INT >= 31) {
                registerReceiver(TileStateReceiver, f, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(TileStateReceiver, f);
            }
        }
    }

    @Override
    public int onStartCommand(android.content.Intent intent, int flags, int startId) {
        Code++;
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onClick() {
        super.onClick();
        HiFiStatus.ShowAlert(getApplicationContext());
        Tile t = getQsTile();
        if (t == null) {
            return;
        }
        int s = t.getState();
        if (CanClick) {
            if (s == Tile.STATE_INACTIVE) {
                SetEnable(true);
                t.setState(Tile.STATE_ACTIVE);
            } else {
                SetEnable(false);
                t.setState(Tile.STATE_INACTIVE);
            }
        } else {
            SetEnable(true);
            t.setState(Tile.STATE_ACTIVE);
            t.setLabel(HiFiStatus.getSimpleMessage());
        }
        if (icon != null) {
            t.setIcon(icon);
        }
        t.updateTile();
    }

    @Override
    public void onStartListening() {
        super.onStartListening();
        // The tile becomes active, and Enable is saved as true, each time the tile starts
        // listening; onStopListening saves false the same way.
        SetTileState(getApplicationContext(), true);
        Tile t = getQsTile();
        if (t != null) {
            t.setLabel(HiFiStatus.getSimpleMessage());
            t.updateTile();
        }
    }

    @Override
    public void onStopListening() {
        super.onStopListening();
        SetTileState(getApplicationContext(), false);
    }

    @Override
    public void onDestroy() {
        // Removes the registration made in CreateTileStateReceiver before the service shuts down.
        unregisterReceiver(TileStateReceiver);
        this.stopSelf();
        super.onDestroy();
    }
}
