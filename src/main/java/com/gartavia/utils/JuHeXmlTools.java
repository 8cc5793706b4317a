package com.gartavia.utils;

import com.nordevik.tools.HYGameXmlTools;

//与 HYGameXmlTools 相同: readXmlMsg(context, xmlname, param) 读 assets 下的 xml
public class JuHeXmlTools extends HYGameXmlTools {
}
