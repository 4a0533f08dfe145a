/*
 * Implements a t.c callback that carries an attribution map and a weak context reference. On
 * success it merges the incoming map into the held map, stores the result as JSON under
 * "deeplinkAttribution", then passes it to AppsFlyerLib. On failure it stores the held map
 * unchanged and reports the message.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLib$1
  implements t.c
{
  private AppsFlyerLib appsFlyerLib;
  private Map attributionData;
  private WeakReference contextRef;

  AppsFlyerLib$1(AppsFlyerLib paramAppsFlyerLib, Map paramMap, WeakReference paramWeakReference)
  {
    this.appsFlyerLib = paramAppsFlyerLib;
    this.attributionData = paramMap;
    this.contextRef = paramWeakReference;
  }

  // Stores the attribution data as JSON while the context is still alive
  private void saveDeepLinkAttribution(Map<String, String> paramMap)
  {
    // If the context has been collected, nothing is stored.
    if (this.contextRef.get() != null)
    {
      String str = new JSONObject(paramMap).toString();
      AppsFlyerLib.access$3100((Context)this.contextRef.get(), "deeplinkAttribution", str);
    }
  }

  @Override
  public final void ˏ(String paramString)
  {
    // When ॱˊ is null, the failure is dropped and nothing is stored.
    if (AppsFlyerLib.ॱˊ != null)
    {
      saveDeepLinkAttribution(this.attributionData);
      AppsFlyerLib.ॱˊ.onAttributionFailure(paramString);
    }
  }

  @Override
  public final void ˊ(Map<String, String> paramMap)
  {
    Iterator<String> localIterator = paramMap.keySet().iterator();
    while (localIterator.hasNext())
    {
      String str = (String)localIterator.next();
      // Incoming values overwrite held ones, so {a:1} merged with {a:2,b:3} gives {a:2,b:3}.
      this.attributionData.put(str, paramMap.get(str));
    }
    saveDeepLinkAttribution(this.attributionData);
    AppsFlyerLib.access$3200(this.attributionData);
  }
}
