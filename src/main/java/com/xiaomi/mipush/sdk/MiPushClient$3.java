/*
 * Builds and sends a client-info-update request from a background runnable, unless the push
 * environment is restricted. The request carries the app id, a newly generated packet id and an
 * extra map. That map holds a hashed device id, extras supplied by the config manager and, when
 * one is available, a space id. The finished request goes to the packet sender as a Notification.
 */
package com.xiaomi.mipush.sdk;

import android.text.TextUtils;

import com.xiaomi.push.Md5Utils;
import com.xiaomi.push.MessageType;
import com.xiaomi.push.PushAction;
import com.xiaomi.push.PushConfigManager;
import com.xiaomi.push.PushEnvironment;
import com.xiaomi.push.DeviceInfoUtils;
import com.xiaomi.push.PushRequest;
import com.xiaomi.push.service.IdGenerator;

import java.util.HashMap;

final class MiPushClient$3
  implements Runnable
{
  @Override
  public void run()
  {
    if (PushEnvironment.isRestricted()) {
      return;
    }
    String imei = DeviceInfoUtils.getImei(MiPushClient.sContext);
    // The request is sent when an IMEI was read or the config manager reports enabled; with
    // neither, nothing is sent.
    if ((imei != null) || PushConfigManager.getInstance(MiPushClient.sContext).isEnabled())
    {
      PushRequest request = new PushRequest();
      request.setAppId(AppInfoProvider.getInstance(MiPushClient.sContext).getAppId());
      request.setType(PushAction.ClientInfoUpdate.value);
      request.setId(IdGenerator.generatePacketId());
      request.setExtra(new HashMap());
      String imeiMd5 = "";
      if (!TextUtils.isEmpty(imei)) {
        imeiMd5 = "" + Md5Utils.getMd5Digest(imei);
      }
      String secondaryId = DeviceInfoUtils.getSecondaryId(MiPushClient.sContext);
      // The secondary id is appended only when a hash exists, giving "<md5>,<secondaryId>"; a
      // secondary id on its own is never added.
      if ((!TextUtils.isEmpty(imeiMd5)) && (!TextUtils.isEmpty(secondaryId))) {
        imeiMd5 = imeiMd5 + "," + secondaryId;
      }
      if (!TextUtils.isEmpty(imeiMd5)) {
        request.getExtra().put("imei_md5", imeiMd5);
      }
      PushConfigManager.getInstance(MiPushClient.sContext).addExtras(request.getExtra());
      // Runs with this request's packet id before getSpaceId reads the value.
      DeviceInfoUtils.prepareSpaceId(MiPushClient.sContext, request.id);
      // A negative space id means none is available
      int spaceId = DeviceInfoUtils.getSpaceId();
      if (spaceId >= 0) {
        request.getExtra().put("space_id", Integer.toString(spaceId));
      }
      PacketSender.getInstance(MiPushClient.sContext).send(request, MessageType.Notification, false, null);
    }
  }
}
