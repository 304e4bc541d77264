/*
 * Returns ChannelUtil's channel value for the given context, unchanged.
 */
package app.device;

import channel.ChannelUtil;

import android.content.Context;

public class DeviceChannel {
  public static String getChannel(Context context){
    return ChannelUtil.getChannel(context);
  }

}
