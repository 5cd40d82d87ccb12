// Part of the stand-in for the AMap map SDK's offline-map internals (com.amap.api.col.offline): what a custom
// texture is for; handed back with the texture file.
package com.amap.api.col.offline;

public class TextureInfo {
}
