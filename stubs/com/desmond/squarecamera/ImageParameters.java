// Stand-in for com.desmond.squarecamera.ImageParameters (SquareCamera, not served): the preview
// size and the orientations the camera screen works out, kept between its fragments.
package com.desmond.squarecamera;

public class ImageParameters {
    public int mPreviewWidth;
    public int mPreviewHeight;
    public int mDisplayOrientation;
    public int mLayoutOrientation;
}
