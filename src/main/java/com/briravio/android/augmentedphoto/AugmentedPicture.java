/*
 * Shows a reference picture over the live camera preview, placed by the device orientation, and
 * lets the user take a photo of the scene. X0 reads two JSON parameter sets from the launching
 * intent. applyUiParams loads the icons and scaled hit boxes, and only then does
 * applyPictureParams load the picture with its target azimuth, site and field of view. G waits a
 * fixed number of frames, starting the camera halfway through to size the offscreen canvas and
 * overlay, then passes each later frame to drawCompass. onSensorChanged supplies heading, pitch
 * and roll; D0 sets button states that F0 acts on and clears, and onPhotoSaved returns the photo
 * path to the caller.
 */
package com.briravio.android.augmentedphoto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.WindowManager;

import lib.device.CameraView;
import lib.device.OrientationSensor;
import lib.graphics.Dimension;
import lib.graphics.OffscreenCanvas;
import lib.graphics.Sprite;
import lib.json.JsonArray;
import lib.json.JsonObject;

import processing.core.PApplet;

/**
 * Displays a reference picture over the camera view, oriented with the device sensors,
 * and lets the user take a photo.
 */

public class AugmentedPicture extends PApplet implements CameraView.CameraCallback, CameraView.PhotoSaveCallback, OrientationSensor.OrientationListener
{	
	public int screenWidth 	= 1280, screenHeight = 800;	// Used to handle different screen resolutions
	public float viewAngle		= 50;						// Horizontal field of view of the camera
	public float scale 		= 1; 						// Scale of the icons
	public float zoomFactor	= 1;						// Ratio between the camera preview width and the offscreen canvas width
	
	public int [] leftAnchor 			= new int[2];		// Position of the left arrow
	public int [] rightAnchor 			= new int[2];  		// Position of the right arrow
	public int [] upAnchor 			= new int[2];  		// Position of the up arrow
	public int [] downAnchor 			= new int[2];  		// Position of the down arrow
	public int [] leftArrowSize  		= new int[2]; 		// Size of the left arrow after scaling
	public int [] rightArrowSize  		= new int[2]; 		// Size of the right arrow after scaling
	public int [] upArrowSize  		= new int[2]; 		// Size of the up arrow after scaling
	public int [] downArrowSize  		= new int[2]; 		// Size of the down arrow after scaling

	public int framesToStart = 10, frameCount = 0;	// Used to control the time at which the camera view angles will be known.
	public boolean starting = true;						// The camera needs a few frames to give the actual view angle, we keep the compass vision inactive until then.

	public Sprite[] cameraIcons 		= new Sprite[2];	// Button to take the picture, 0 -> released, 1 -> pressed
	public Sprite[] zoomIcons	 		= new Sprite[3];	// icon of the zoom button
	public Sprite[] pictogramIcons		= new Sprite[2];	// icon of the image viewing mode
	public int[] 	 backPosition 		= new int[2];
	public int [][] backHitBoxes 		= new int[2][2];
	public int  [] cameraIconPosition 	= new int[2];
	public int  [][] cameraIconHitBoxes = new int[2][2];
	public int cameraIconState = 0;							// 0 -> camera button released, 1 -> camera button pressed
	public  				int [] zoomIconPosition 		= new int[3];
	public  			  int [][] zoomIconHitBoxes 		= new int[3][2];
	public  				int [] pictogramPosition 		= new int[2];
	public  			  int [][] pictogramHitBoxes 		= new int[2][2];
	public boolean zoomEnabled = false;
	public boolean augmented	= false;
	public int pictogramState = 0;							// 0 : compass mode, 1 : fixed view mode
	public float angleOffset  = 0;							// Offset that replace the magnetic compass in one display mode.
	/**
	 * Index into zoomIcons and zoomIconHitBoxes: 0 idle, 1 set by a zoom-in press, 2 by a zoom-out
	 * press; F0 resets it to 0.
	 */
	public int zoomState;
	/**
	 * 1 while the last D0 point fell inside the back button circle; indexes backIcons and
	 * backHitBoxes and makes F0 finish the activity.
	 */
	public int backPressed = 0;
	public Sprite[] backIcons = new Sprite[2];
	
	public boolean rollEnabled = false;
	public boolean lookingDown = false;
	public CameraView camera;
	public Dimension cameraSize;
	public Dimension pictureSize;
	public OrientationSensor orientationSensor;
	/**
	 * heading, pitch and roll are written by onSensorChanged and read by drawCompass.
	 */
	public float aspectRatio, heading, pitch, roll, sensitivity = 7;

	public Sprite picture;					// Initial picture to integrate the camera image with.
	public Sprite leftArrow, rightArrow, upArrow, downArrow;
	public OffscreenCanvas offscreenCanvas;
	public float  	site = 0, azimuth = 0, fieldOfView = 0; 		// Initial orientation and zoom
	public boolean landscape = false;

	public String baseDir = null; 							// Base directory passed by the caller
	public String     ncDir = null;						// Folder of the initial pictures
	public String     lfDir = null;						// Folder of the icons
	public String linkUrl;									// Link returned to the caller together with the path of the photo taken.
	
	public int [] previousOverlayPosition 		= new int[2];	// Used to prevent flickering of the overlay.
	public int [] 				  overlayPosition 		= new int[2];

	/**
	 * Recomputed in G and D0 from the camera's picture width, fieldOfView and viewAngle; the value
	 * set in applyPictureParams is provisional.
	 */
	public int pictureWidth, pictureHeight;				// The size at which the picture is drawn
	/**
	 * Angle covered by one picture pixel: viewAngle 50 over a 4000-pixel picture gives 0.0125, so
	 * a 10-degree heading error moves the overlay 800 pixels.
	 */
	public float degreesPerPixel;
	
	public final float pitchFactor = 0.5f, offsetFactor = 0.25f, zoomStep = 5;
	public int viewWidth, viewHeight, zoomedWidth, zoomedHeight;
	
	@Override
	public void X0()
	{		
		WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		int  screenOrientation = getScreenOrientation(display);
		int displayRotation = display.getRotation();
		
		// Computed from the reported width/height shape combined with the rotation.
		landscape = screenOrientation == Configuration.ORIENTATION_LANDSCAPE && displayRotation == Surface.ROTATION_0
				  || screenOrientation == Configuration.ORIENTATION_LANDSCAPE && displayRotation == Surface.ROTATION_180
				  || screenOrientation == Configuration.ORIENTATION_PORTRAIT  && displayRotation == Surface.ROTATION_90
				  || screenOrientation == Configuration.ORIENTATION_PORTRAIT  && displayRotation == Surface.ROTATION_270;

		// The camera object exists before the parameter checks, so it is already created even when
		// the activity finishes early below.
		camera = new CameraView(this, 1920, 1080, 10);
		
		Intent receivedIntent = getIntent();
        if (receivedIntent != null && receivedIntent.hasExtra("baseDir"))
        	baseDir = receivedIntent.getExtras().getString("baseDir");
		
        if (receivedIntent != null && receivedIntent.hasExtra("ncDir"))
        	ncDir = receivedIntent.getExtras().getString("ncDir");

        if (receivedIntent != null && receivedIntent.hasExtra("lfDir"))
        	lfDir = receivedIntent.getExtras().getString("lfDir");
		
        if (receivedIntent != null && receivedIntent.hasExtra("photoPrefix"))
        	camera.setPhotoPrefix(receivedIntent.getExtras().getString("photoPrefix"));
        
        String pictureParametersJson = null;
        if (receivedIntent != null && receivedIntent.hasExtra("json"))
        	pictureParametersJson = receivedIntent.getExtras().getString("json");
        
        // Without picture parameters nothing can be placed, so the activity ends with result code
        // 2005, the same code used for every non-success exit.
        if(pictureParametersJson == null)
        {
        	setResult(2005);
        	finish();
        	return;
        }
        
        String uiParametersJson = null;
        if (receivedIntent != null && receivedIntent.hasExtra("AugmentedPictureParameters.json"))
        	uiParametersJson = receivedIntent.getExtras().getString("AugmentedPictureParameters.json");
        
        // The UI parameters are equally required; missing them also finishes with 2005 before any
        // icon is loaded.
        if(uiParametersJson == null)
        {
        	setResult(2005);
        	finish();
        	return;
        }
	
        // Must precede applyPictureParams, which combines the roll flag with the augmented value
        // set here.
        applyUiParams(JsonObject.parse(uiParametersJson));
        
        p(0);
		c0(3);
		
		applyPictureParams(JsonObject.parse(pictureParametersJson));
		
        leftAnchor[0]  = q >> 2;			// At a quarter of the width.
        leftAnchor[1]  = r >> 1;	// At mid-height
        rightAnchor[0] = q - (q  >> 2);	// At three quarter of the width
        rightAnchor[1] = r >> 1;	// At mid-height
        upAnchor[0]    = q >> 1;			// At mid-width
        // Depends on upArrow, so applyUiParams has to have loaded the arrow icons first.
        upAnchor[1]    = upArrow.height; // At the top
        downAnchor[0]  = q >> 1;			// At mid-width
        // The down anchor mirrors the up anchor, sitting upArrow.height above the bottom rather
        // than below the top.
        downAnchor[1]  = r - upAnchor[1]; // At the bottom
        leftArrowSize[0]  = L0(leftArrow.width  * scale);
        leftArrowSize[1]  = L0(leftArrow.height  * scale);
        rightArrowSize[0] = L0(rightArrow.width * scale);
        rightArrowSize[1] = L0(rightArrow.height * scale);
        upArrowSize[0]    = L0(upArrow.width    * scale);
        upArrowSize[1]    = L0(upArrow.height    * scale);
        downArrowSize[0]  = L0(downArrow.width  * scale);
        downArrowSize[1]  = L0(downArrow.height  * scale);

		j1(8f);
		h1(0f, 137f, 72f);
		O(0f, 137f, 72f);
		
		// Started last, so onSensorChanged sees the pictogramState and angleOffset already read
		// from the UI parameters.
		orientationSensor = new OrientationSensor(this, (SensorManager) getApplicationContext().getSystemService(SENSOR_SERVICE));
		orientationSensor.start();
    }
	
	/**
	 * Classifies by the display's width and height only: equal gives square, narrower gives
	 * portrait, otherwise landscape.
	 */
	public int getScreenOrientation(Display display)
	{
	    int orientation;
	    if(display.getWidth() ==display.getHeight())
	    	orientation = Configuration.ORIENTATION_SQUARE;
	    else
	    if(display.getWidth() < display.getHeight())
	    	orientation = Configuration.ORIENTATION_PORTRAIT;
	    else
       		orientation = Configuration.ORIENTATION_LANDSCAPE;
	    return orientation;
	}
	
	public Sprite loadIcon(String iconPath)
	{
		// The prefix is joined with no separator, so lfDir has to carry its own trailing
		// separator; ncDir in loadPicture follows the same rule.
		return k0(lfDir != null ? lfDir + iconPath : iconPath);
	}
	
	public Sprite loadPicture(String picturePath)
	{
		return k0(ncDir != null? ncDir + picturePath : picturePath);
	}

	public void applyPictureParams(JsonObject parameters)
	{
    	// Roll is only applied in augmented mode, which needs augmented from applyUiParams first.
    	rollEnabled = parameters.getBoolean("roll") & augmented;
	
    	picture = loadPicture(parameters.getString("picture"));
		azimuth = (float)parameters.getDouble("azimuth");
		Q0("Azimut de l'image : " + azimuth);
		
		site = (float)parameters.getDouble("site");
			
		fieldOfView = (float)parameters.getDouble("field of view");
		// Example: fieldOfView 25 and viewAngle 50 draw the picture at half of k; pictureHeight
		// then keeps the source picture's aspect ratio.
		pictureWidth  = L0((float)k * fieldOfView/ viewAngle);
		pictureHeight = L0(pictureWidth * picture.height / picture.width);
		// Starting far off-screen at -500 keeps the overlay out of view until drawCompass computes
		// a real position.
		overlayPosition[0] = previousOverlayPosition[0] = -500;
		overlayPosition[1] = previousOverlayPosition[1] = -500;
		
		linkUrl = parameters.getString("link");
	    			
	    // Provisional; G replaces it once the camera reports its view angle and picture size.
	    degreesPerPixel = viewAngle / (0f + k);
	}
	
	public void applyUiParams(JsonObject parameters)
	{
    	zoomEnabled = parameters.getBoolean("zoom");
		
    	augmented = parameters.getBoolean("augmented");
    	
    	// Only the key's presence matters; its value is ignored and the view starts in fixed mode.
    	if(parameters.hasKey("no compass at start"))
			pictogramState = 1;
    	
    	if(parameters.hasKey("angle offset when fixed"))
    		angleOffset = parameters.getFloat("angle offset when fixed");
    	
		JsonArray size = parameters.getJsonArray("screen-size");
		screenWidth = size.getInt(0);
		screenHeight = size.getInt(1);
				     
	    // Reference coordinates in the JSON are given for screenWidth by screenHeight; every
	    // hotspot and icon size below is multiplied by this scale.
	    scale = q0((float)q/J0(screenWidth), (float)r/J0(screenHeight));
	    
	    leftArrow  = loadIcon(parameters.getString("left arrow"));
		rightArrow = loadIcon(parameters.getString("right arrow"));
		upArrow    = loadIcon(parameters.getString("up arrow"));
		downArrow  = loadIcon(parameters.getString("down arrow"));
		
		JsonObject icons = parameters.getJsonObject("icons");
		 
		JsonObject cameraIconParameter = icons.getJsonObject("camera");
				
	    // Set-up the camera icons.
	    cameraIcons[1] = loadIcon(cameraIconParameter.getString("ON"));
	    cameraIcons[0] = loadIcon(cameraIconParameter.getString("OFF"));
	    JsonArray coordinates = cameraIconParameter.getJsonArray("hotspot");
	    // The camera hotspot is measured from the reference screen's right edge: (hotspot x minus
	    // screenWidth) is scaled, then added to q.
	    cameraIconPosition[0] = q + L0((float)(coordinates.getInt(0) - screenWidth) *scale);
	    cameraIconPosition[1] =	    L0((float)coordinates.getInt(1) * scale);
	    cameraIconHitBoxes[0][0] = L0(cameraIcons[0].width * scale);
	    cameraIconHitBoxes[0][1] = L0(cameraIcons[0].height * scale);
	    cameraIconHitBoxes[1][0] = L0(cameraIcons[1].width * scale);
	    cameraIconHitBoxes[1][1] = L0(cameraIcons[1].height * scale);
				
		JsonObject pictogramIconParameter = icons.getJsonObject("pictogram");

		pictogramIcons[1] = loadIcon(pictogramIconParameter.getString("ON"));
		pictogramIcons[0] = loadIcon(pictogramIconParameter.getString("OFF"));
	    coordinates = pictogramIconParameter.getJsonArray("hotspot");
	    // The other hotspots are plain scaled positions, with no edge offset.
	    pictogramPosition[0] = L0((float)coordinates.getInt(0) * scale);
	    pictogramPosition[1] = L0((float)coordinates.getInt(1) * scale);
	    pictogramHitBoxes[0][0] = L0(pictogramIcons[0].width * scale);
	    pictogramHitBoxes[0][1] = L0(pictogramIcons[0].height * scale);
	    pictogramHitBoxes[1][0] = L0(pictogramIcons[1].width * scale);
	    pictogramHitBoxes[1][1] = L0(pictogramIcons[1].height * scale);

	    JsonObject backButtonParameter = icons.getJsonObject("back");
	    backIcons[1] = loadIcon(backButtonParameter.getString("ON"));
	    backIcons[0] = loadIcon(backButtonParameter.getString("OFF"));
	    coordinates = backButtonParameter.getJsonArray("hotspot");
	    backPosition[0] = L0((float)coordinates.getInt(0) * scale);
	    backPosition[1] = L0((float)coordinates.getInt(1) * scale);
	    backHitBoxes[0][0] = L0(backIcons[0].width * scale);
	    backHitBoxes[0][1] = L0(backIcons[0].height * scale);
	    backHitBoxes[1][0] = L0(backIcons[1].width * scale);
	    backHitBoxes[1][1] = L0(backIcons[1].height * scale);
	    
	    JsonObject zoomIconParameter  = icons.getJsonObject("zoom");
	    
	                 zoomIcons[2] = loadIcon(zoomIconParameter.getString("OutON"));
	                 zoomIcons[1] = loadIcon(zoomIconParameter.getString("InON"));
	                 zoomIcons[0] = loadIcon(zoomIconParameter.getString("OFF"));
	    
	    coordinates = zoomIconParameter.getJsonArray("hotspot");
	    zoomIconPosition[0] = L0((float)coordinates.getInt(0) * scale);
	    zoomIconPosition[1] = L0((float)coordinates.getInt(1) * scale);
	    zoomIconHitBoxes[0][0] = L0(zoomIcons[0].width * scale);
	    zoomIconHitBoxes[0][1] = L0(zoomIcons[0].height * scale);
	    zoomIconHitBoxes[1][0] = L0(zoomIcons[1].width * scale);
	    zoomIconHitBoxes[1][1] = L0(zoomIcons[1].height * scale);
	    zoomIconHitBoxes[2][0] = L0(zoomIcons[2].width * scale);
	    zoomIconHitBoxes[2][1] = L0(zoomIcons[2].height * scale);
	}
	
	@Override
	public void onPhotoSaved(String photoPath)
	{		
        // Registers the new file with the media scanner so gallery apps can list it.
        MediaScannerConnection.scanFile(this, new String[] {photoPath},null, null);
      
        // The caller receives its link with "&photo=" and the path appended under the "targetIFOI"
        // extra; a null or empty link gives result 2005 instead of RESULT_OK.
        if(linkUrl != null && linkUrl.length() != 0)
	    {
	    	Intent activityIntent = new Intent();
	    	activityIntent.putExtra("targetIFOI", linkUrl + "&photo="+photoPath);
	    	setResult(Activity.RESULT_OK, activityIntent);
	    }
        else
        	setResult(2005);
        
        finish();
	}

	@Override
	public void D0()
	{		
		// Squared distances avoid a square root: with a 100-pixel-wide icon the radius is 50 (2500
		// squared), so a point 30 and 40 away gives 900 + 1600 = 2500 and misses, since the test
		// is strict.
		backPressed = ((s - backPosition[0]) * (s - backPosition[0]) + (t - backPosition[1]) * (t - backPosition[1]) < (backIcons[0].width >> 1) * (backIcons[0].width >> 1))? 1 : 0;

		// When drawCompass has flagged looking down, only the back button responds, matching the
		// icons it draws in that state.
		if(lookingDown)
			return;

		if(augmented)
		{
			// Toggles between compass and fixed modes: (0+1)&1 is 1 and (1+1)&1 is 0. The test
			// uses the OFF icon's half width as radius in either state.
			if((s - pictogramPosition[0]) * (s - pictogramPosition[0]) + (t - pictogramPosition[1]) * (t - pictogramPosition[1]) < (pictogramIcons[0].width >> 1) * (pictogramIcons[0].width >> 1))
				pictogramState = (pictogramState+1) & 1;
		}

		// The hit box compared is the one for the current cameraIconState, so the box size can
		// change once the button is pressed.
		cameraIconState = j(s - cameraIconPosition[0]) < cameraIconHitBoxes[cameraIconState][0] && j(t - cameraIconPosition[1]) < cameraIconHitBoxes[cameraIconState][1]? 1 : 0;

		Sprite overlay;
		// The zoom button is split into two tests against half the hit-box height: the first
		// shifts the centre up by offsetFactor times the height and zooms in, the second shifts it
		// down and zooms out.
		if(j(s - zoomIconPosition[0]) 							< zoomIconHitBoxes[zoomState][0]
		&& j(t - (zoomIconPosition[1] - L0(zoomIconHitBoxes[zoomState][1] * offsetFactor))) < zoomIconHitBoxes[zoomState][1] * 0.5)
		{
			zoomState = 1;
			camera.zoomIn(3);
			// After zooming, the view angle, picture size and degreesPerPixel are re-derived so
			// the overlay keeps its angular size.
			viewAngle = (float)camera.getViewAngle();
			pictureWidth = L0(pictureSize.width * fieldOfView / viewAngle);
			pictureHeight = L0(pictureWidth * picture.height / picture.width);
			aspectRatio = camera.getAspectRatio();
			
			degreesPerPixel = viewAngle / (0f + pictureSize.width);
			viewWidth  = L0(cameraSize.width * fieldOfView / viewAngle);
			viewHeight = L0(viewWidth * picture.height / picture.width);
			overlay = new Sprite(viewWidth, viewHeight, 2);
		}
		else
		if(j(s - zoomIconPosition[0]) 							< zoomIconHitBoxes[zoomState][0]
		&& j(t - (zoomIconPosition[1] + L0(zoomIconHitBoxes[zoomState][1] * offsetFactor))) < zoomIconHitBoxes[zoomState][1] * 0.5)
		{
			zoomState = 2;
			camera.zoomOut(3);
			viewAngle = (float)camera.getViewAngle();
			pictureWidth = L0(pictureSize.width * fieldOfView / viewAngle);
			pictureHeight = L0(pictureWidth * picture.height / picture.width);
			aspectRatio = camera.getAspectRatio();
			
			degreesPerPixel = viewAngle / (0f + pictureSize.width);
			// Picks which camera dimension limits the fit: when aspectRatio times l exceeds k the
			// width drives the sizes, otherwise the height does and the width follows from the
			// picture's aspect ratio.
			if(aspectRatio * l > k)
			{
				zoomedWidth  = L0(camera.width * fieldOfView / viewAngle);
				zoomedHeight = L0(zoomedWidth * picture.height / picture.width);
				viewWidth  = L0(cameraSize.width * fieldOfView / viewAngle);
				viewHeight = L0(viewWidth * picture.height / picture.width);
			}
			else
			{
				zoomedHeight = L0(camera.height * fieldOfView / viewAngle);
				zoomedWidth  = L0(zoomedHeight * picture.width / picture.height);
				viewHeight = L0(cameraSize.height * fieldOfView / viewAngle);
				viewWidth  = L0(viewHeight * picture.width / picture.height);
			}
			
			overlay = new Sprite(viewWidth, viewHeight, 2);
		}
		else
		{
			// A point outside both zoom bands clears the zoom state and returns without rebuilding
			// the overlay.
			zoomState = 0;
			return;
		}
		
		// The whole picture is stretched into a viewWidth by viewHeight sprite and handed to the
		// camera as its overlay.
		overlay.copy(picture, 0, 0, picture.width, picture.height, 0, 0, viewWidth, viewHeight);

		camera.setOverlay(overlay);
	}
	
	@Override
	public void F0()
	{
		// Back wins: the activity finishes, although the camera check below still runs in the same
		// call.
		if(backPressed == 1)
		{
			backPressed = 0;
			setResult(2005);
			finish();
		}
		
		if(cameraIconState == 1)
			camera.takePicture();
		
		// Both states go back to released, so a press acts once per release.
		cameraIconState = zoomState = 0;
	}
	
	@Override
	public void G()
	{
		// The first framesToStart calls only call p(0); the call where frameCount reaches
		// framesToStart clears starting, so drawCompass first runs on the call after that.
		if(starting)
		{
			if(frameCount < framesToStart )
				p(0);
			else
				starting = false;
			
			// With framesToStart 10 this fires when frameCount is 5, which is also when
			// offscreenCanvas is first created; drawCompass depends on it.
			if(frameCount == framesToStart >> 1)
			{
				// Once thing are settled, we ask the actual view angle and the supported aspect ratio
				camera.start();
			
				aspectRatio = (0f + camera.width) / (0f + camera.height);

				pictureSize = camera.getPictureSize();
				
				offscreenCanvas = w(L0(pictureSize.width), L0(pictureSize.height));
	
				cameraSize = camera.getPreviewSize();
				
				aspectRatio = camera.getAspectRatio();
		
				viewAngle = (float)camera.getViewAngle();
				pictureWidth  = L0((float)pictureSize.width * fieldOfView/ viewAngle);
				pictureHeight = L0(pictureWidth * picture.height / picture.width);
				
				viewWidth  = L0(cameraSize.width * fieldOfView / viewAngle);
				viewHeight = L0(viewWidth * picture.height / picture.width);
				// Converts canvas pixels to preview pixels: a 1920-wide preview over a 4000-wide
				// canvas gives 0.48.
				zoomFactor = (0f + cameraSize.width) / (0f + offscreenCanvas.width);
				
			    degreesPerPixel = viewAngle / (0f + pictureSize.width);
		
				Sprite overlay = new Sprite(viewWidth, viewHeight, 2);
				overlay.copy(picture, 0, 0, picture.width, picture.height, 0, 0, viewWidth, viewHeight);
				camera.setOverlay(overlay);
			}
			
			frameCount++;
		}
		else
		{
			p(0);
			drawCompass();
		}
	}

	
	@Override
	public void M0()
	{
		// super.M0 runs first; afterwards the camera, sensor and sprites are released and dropped
		// so nothing keeps them alive.
		super.M0();
		
		camera.stop();
		Dimension.release(camera);
		camera.dispose();
		camera = null;
		
		if (orientationSensor != null)
		{
			orientationSensor.stop();
			orientationSensor.dispose();
		}
		orientationSensor = null;
		
		if(picture != null)
			Dimension.release(picture);
		picture = null;
		
		cameraIcons[1] = cameraIcons[0] = null;
		zoomIcons[1] = zoomIcons[0] = null;
		pictogramIcons[1] = pictogramIcons[0] = null;
		backIcons[1] = backIcons[0] = null;
		leftArrow = rightArrow = upArrow = downArrow = null;
		
		// The activity finishes with 2005 here too, the same code as a back press.
		E();
		setResult(2005);
		finish();
	}
	
	public void drawCompass()
	{
		// Local copies, so that the whole frame uses the same sensor values.
		float heading = this.heading;
		float pitch = this.pitch;
		float roll = this.roll;
	
		// dh and dp are the angular errors between the device and the picture's target direction;
		// dp uses the same difference that positions the overlay vertically below.
		float dh = heading - azimuth;
		float dp = pitch - site;
		float halfViewWidth = viewAngle * 0.5f, halfViewHeight = (float)picture.height * halfViewWidth / (float)picture.width;
	
		// Wraps dh into -180..180: heading 170 with azimuth -170 gives 340, which becomes -20.
		if(dh > 180)
			dh -= 360;
		else
		if(dh < -180)
			dh += 360;
		
		// Pointing more than 45 degrees down switches to showing the picture alone, centred,
		// without the camera or controls.
		if(pitch < -45)
			lookingDown = true;
		else
			lookingDown = false;
		
		p(0);
			
		offscreenCanvas.beginDraw();
		
		offscreenCanvas.reset();
		offscreenCanvas.background(0);
		
		offscreenCanvas.imageMode(3);
	
		// By default, the camera fills everything.
		if(!lookingDown)
		{
			offscreenCanvas.drawImage(camera, offscreenCanvas.width >> 1, offscreenCanvas.height >> 1, offscreenCanvas.width, L0(offscreenCanvas.width / aspectRatio));
			// The overlay is drawn only in augmented mode and when i(dh) is below viewAngle +
			// fieldOfView.
			if(i(dh) < viewAngle + fieldOfView && augmented)
			{
				// The horizontal position follows dh every frame. The vertical one below is
				// replaced only when j of the change exceeds 2, and previousOverlayPosition[1]
				// keeps the value it replaced.
				overlayPosition[0] = L0((offscreenCanvas.width >> 1) - dh / degreesPerPixel);
				int newY = L0((offscreenCanvas.height >> 1) + (pitch - site)  / degreesPerPixel);
				
				if(j(newY - overlayPosition[1]) > 2)
				{
					previousOverlayPosition[1] = overlayPosition[1];
					overlayPosition[1] = newY;
				}
				
				offscreenCanvas.pushMatrix();
				offscreenCanvas.translate(overlayPosition[0], overlayPosition[1]);
			
				if(rollEnabled)
					offscreenCanvas.rotate(roll * 3.1415927f / 180);
			
				offscreenCanvas.drawImage(picture, 0, 0, pictureWidth, pictureHeight);
				
				offscreenCanvas.popMatrix();
			
				// The same offsets, scaled by zoomFactor into preview pixels, move the camera's
				// own overlay; positive v moves it down as in the canvas.
				double h = (zoomFactor * dh / degreesPerPixel);
				double v = (zoomFactor * (pitch - site) / degreesPerPixel);
				camera.setOverlayCenter((double)cameraSize.width * 0.5 - h, (double)cameraSize.height * 0.5 + v);
			}
		}
		else
			offscreenCanvas.drawImage(picture, offscreenCanvas.width >> 1, offscreenCanvas.height >> 1, pictureWidth, pictureHeight);
	
		offscreenCanvas.endDraw();
	
		b0(offscreenCanvas, k >> 1, l >> 1, k, L0(k / aspectRatio));
		
		if(augmented)
		{
			// Arrows point toward the target when it lies outside half the view: with viewAngle 50
			// and a 4000 by 3000 picture the limits are 25 degrees horizontally and 18.75
			// vertically.
			if(dh > halfViewWidth)
				b0(leftArrow,  leftAnchor[0],  leftAnchor[1],  leftArrowSize[0],  leftArrowSize[1]);
			else
			if(dh < -halfViewWidth)
				b0(rightArrow, rightAnchor[0], rightAnchor[1], rightArrowSize[0], rightArrowSize[1]);
			if(dp > halfViewHeight)
				b0(downArrow,  downAnchor[0],  downAnchor[1],  downArrowSize[0],  downArrowSize[1]);
			else
			if(dp < -halfViewHeight)
				b0(upArrow,    upAnchor[0],    upAnchor[1],    upArrowSize[0],    upArrowSize[1]);
		}
		
		// Buttons other than back are hidden while looking down, matching the early return in D0.
		if(!lookingDown)		
		{
			if(augmented)
				b0(pictogramIcons[pictogramState], pictogramPosition[0], pictogramPosition[1], pictogramHitBoxes[pictogramState][0],	pictogramHitBoxes[pictogramState][1]);
	
			b0(cameraIcons[cameraIconState], cameraIconPosition[0], cameraIconPosition[1], cameraIconHitBoxes[cameraIconState][0],	cameraIconHitBoxes[cameraIconState][1]);
			b0(zoomIcons[0],     zoomIconPosition[0], zoomIconPosition[1], zoomIconHitBoxes[0][0],				zoomIconHitBoxes[0][1]);
			// The pressed zoom half is drawn over the idle icon, using its own hit-box size.
			if(zoomState != 0)
				b0(zoomIcons[zoomState], zoomIconPosition[0],  zoomIconPosition[1], zoomIconHitBoxes[zoomState][0],	zoomIconHitBoxes[zoomState][1]);
		}
		
		b0(backIcons[backPressed], backPosition[0], backPosition[1],  backHitBoxes[backPressed][0], backHitBoxes[backPressed][1]);
	}
	
	/**
	 * @return True if event was handled.
	 */
	@Override
	public boolean k1(int keyCode, KeyEvent event)
	{
		// Menu, search and home go to the superclass; back finishes with 2005 and reports the
		// event handled, and every other key returns false.
		if(keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH)
			return super.k1(keyCode, event);
		
		if(keyCode == KeyEvent.KEYCODE_HOME)
			return super.k1(keyCode, event);
		
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			setResult(2005);
			finish();
			return true;
		}
		
		return false;
	}
	
	@Override
	public void resumeCamera()
	{
		camera.resume();
	}
	
	@Override
	public void onSensorChanged(float azimuth, float pitch, float roll, long timeStamp, int accuracy)
	{
		// In compass mode the heading is the negated sensor azimuth; in fixed mode it is the
		// picture azimuth plus angleOffset, so dh in drawCompass stays at angleOffset. For
		// example, an offset of 0 keeps the picture centred horizontally whatever the device does.
		heading = pictogramState == 0? -azimuth : this.azimuth + angleOffset;
		// Roll and pitch are stored as received and read once per frame by drawCompass.
		this.roll = roll;
		this.pitch = pitch;
	}
}
