package com.dalrolio.timeline.utils;

import com.dalrolio.chatservice.util.ScaleUtil;

/** The timeline's name for the chat's ScaleUtil (dip2px). */
public class DensityUtil extends ScaleUtil {
}
