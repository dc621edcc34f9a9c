/*
 * Builds and animates a drifting, blurred-looking backdrop from a bitmap. SetAnimator(ViewWidth,
 * ViewHeight, Image) sizes a square box five times the larger view side and a view-diagonal rect
 * inside it. It then samples image colours into one vertical LinearGradientParts and a grid of
 * round DiffuseParts laid over that box. On each frame, CalculationAnimation moves the rect inside
 * the box, bouncing off its edges and slowing near them, and the Get…DrawX/Y pair gives the
 * negated offset. Draw paints the background first and the diffuse parts on top; Release frees
 * both part sets.
 */
package music.hifistatus;

import Animation.AnimationUtils;
import Animation.ColorHelper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class DynamicBackgroundAnimationParams
{
    
    /**
     * Vertical gradient covering the whole box; built from sampled colours and re-initialised when
     * the view size changes.
     */
    private LinearGradientParts BackgroundParts;
    /**
     * Grid divisor: the image's smaller side divided by this gives the sampling cell size, and the
     * box size divided by it gives the drawn cell spacing.
     */
    private int PartCount= 10;
    /**
     * Multiplier on each drawn cell's half-size, so neighbouring diffuse parts overlap (1.85 × 480
     * = 888 for a 960 spacing).
     */
    private float PartScale= 1.85f;
    /**
     * Number of colours sampled for the background gradient.
     */
    private final int LinearGradientPartsColorsLength= 20;
    /**
     * Traversal time in seconds; SetSpeed receives it as milliseconds.
     */
    private final int AnimationDuration= 40;
    private int ImageWidth;
    private int ImageHeight;

    public float AnimationX= 0;
    public float AnimationY= 0;
    public float AnimationRotate= 0;
    public float Speed= 0;
    /**
     * Box side = larger view side × AABBScale, e.g. 1920 × 5 = 9600.
     */
    public float AABBScale= 0;
    public float AABBWidth= 0;
    public float AABBHeight= 0;
    /**
     * View diagonal, e.g. sqrt(1080² + 1920²) ≈ 2203 for a 1080×1920 view, so the rect covers the
     * view at any rotation.
     */
    public float RectSize= 0;
    public float RectWidth= 0;
    public float RectHeight= 0; 
    /**
     * Direction codes are compared by value only; any other value would leave that axis still.
     */
    private final int Direction_Positive= 0;
    private final int Direction_Negative= -1;
    private int DirectionMovementX= Direction_Positive;
    private int DirectionMovementY= Direction_Positive;
    /**
     * Half the rect size: the band next to each box edge where movement slows down.
     */
    private float SpaceSize= 0;
    /**
     * One part per sampling cell, stored row by row; null when the image is too small to give a
     * cell.
     */
    private DiffuseParts[] DiffusePartsList;
    
    /**
     * Frees both part sets and drops the references so Draw and SetAnimator skip them until
     * rebuilt.
     */
    public void Release()
    {
        if (BackgroundParts != null)
        {
            BackgroundParts.Release();
            BackgroundParts= null;
        }
        
        if (DiffusePartsList != null)
        {
            for (int i= 0; i < DiffusePartsList.length; i++)
            {
                DiffuseParts DiffuseParts= DiffusePartsList[i];
                if (DiffuseParts != null)
                {
                    DiffuseParts.Release();
                    DiffusePartsList[i]= null;
                }
            }
            DiffusePartsList= null;
        }
    }
    
    /**
     * Releases this object's own parts first, then copies every geometry and direction value and
     * takes Value's part references as they are, so both objects then refer to the same part
     * instances.
     */
    public void Set(DynamicBackgroundAnimationParams Value)
    {
        if (Value == null)
        {
            return;
        }
        Release();
        
        AnimationX= Value.AnimationX;
        AnimationY= Value.AnimationY;
        AnimationRotate= Value.AnimationRotate;
        Speed= Value.Speed;
        AABBScale= Value.AABBScale;
        AABBWidth= Value.AABBWidth;
        AABBHeight= Value.AABBHeight;
        RectSize= Value.RectSize;
        RectWidth= Value.RectWidth;
        RectHeight= Value.RectHeight;
        DirectionMovementX= Value.DirectionMovementX;
        DirectionMovementY= Value.DirectionMovementY;
        SpaceSize= Value.SpaceSize;
        ImageWidth= Value.ImageWidth;
        ImageHeight= Value.ImageHeight;
        
        BackgroundParts= Value.BackgroundParts;
        DiffusePartsList= Value.DiffusePartsList;
    }
    
    /**
     * Needs a non-null bitmap. Fixes the box, rect and speed, starts the rect at the left edge
     * centred vertically, and rebuilds both part sets from the image.
     */
    public void SetAnimator(final int ViewWidth, final int ViewHeight, Bitmap Image)
    {
        final int ImageWidth= Image.getWidth();
        final int ImageHeight= Image.getHeight();
        this.ImageWidth= ImageWidth;
        this.ImageHeight= ImageHeight;
        final int ImageMinSize= Math.min(ImageWidth, ImageHeight);
        
        final int MaxSize= Math.max(ViewWidth, ViewHeight);
        AABBScale= 5.0f;
        final int AABBSize= (int)(MaxSize * AABBScale);
        AABBWidth= AABBSize;
        AABBHeight= AABBSize;
        RectSize= GetR(ViewWidth, ViewHeight);
        RectWidth= RectSize;
        RectHeight= RectSize;
        SetSpeed(AnimationDuration * 1000);

        AnimationX= 0;
        AnimationY= (AABBHeight * 0.5f) - (RectHeight * 0.5f);
        SpaceSize= RectSize * 0.5f;
        
        int ImageCenterX= (int)(ImageWidth * 0.5f);
        int ImageCenterY= (int)(ImageHeight * 0.5f);
        
        if (ImageCenterX > ImageWidth)
        {
            ImageCenterX= ImageWidth;
        }
        
        if (ImageCenterY > ImageHeight)
        {
            ImageCenterY= ImageHeight;
        }
        
        // ImageHeight is passed as the centre Y, which the sampler clamps to the last row, so each
        // column is sampled from the top down to just above the bottom.
        int[] LinearGradientPartsColors= 
            CalculationLinearGradientPartsColors(Image, ImageWidth, ImageHeight, ImageCenterX, ImageHeight, LinearGradientPartsColorsLength);

        BackgroundParts= new LinearGradientParts(AABBWidth, AABBHeight, 0, 0, 0, AABBHeight, LinearGradientPartsColors);

        DiffusePartsList= CalculationDiffusePartsColors(Image, ImageWidth, ImageHeight, ImageCenterX, ImageCenterY, ImageMinSize, AABBSize);
    }
    
    /**
     * Reads LinearGradientPartsColorsLength pixels down one column, clamping X and Y into the
     * image first. Row i is ImageCenterY × i / length, so with ImageCenterY 99 and length 20 the
     * rows are 0, 4, 9 … 94, always above ImageCenterY.
     */
    private int[] _LinearGradientPartsColorsFromImage(Bitmap Image, int ImageWidth, int ImageHeight, int ImageCenterX, int ImageCenterY, int LinearGradientPartsColorsLength)
    {
        if (ImageCenterX >= ImageWidth)
        {
            ImageCenterX= Math.max(0, (ImageWidth - 1));
        }
        
        if (ImageCenterY >= ImageHeight)
        {
            ImageCenterY= Math.max(0, (ImageHeight - 1));
        }
        
        int[] LinearGradientPartsColors= new int[LinearGradientPartsColorsLength];
        int X;
        int Y;
        for (int i= 0; i < LinearGradientPartsColorsLength; i++)
        {
            X= ImageCenterX;
            Y= Math.min(ImageCenterY, (int)(ImageCenterY * ((float)i / LinearGradientPartsColorsLength)));
            LinearGradientPartsColors[i]= Image.getPixel(X, Y);
        }
        
        return LinearGradientPartsColors;
    }
    
    /**
     * Samples the centre, left and right columns, averages left with right, then averages that mix
     * with the centre column, so the centre holds half the weight of each gradient stop.
     */
    private int[] CalculationLinearGradientPartsColors(Bitmap Image, int ImageWidth, int ImageHeight, int ImageCenterX, int ImageCenterY, int LinearGradientPartsColorsLength)
    {
        int[] LinearGradientPartsColors_1= 
            _LinearGradientPartsColorsFromImage(Image, ImageWidth, ImageHeight, ImageCenterX, ImageHeight, LinearGradientPartsColorsLength);
        int[] LinearGradientPartsColors_2= 
            _LinearGradientPartsColorsFromImage(Image, ImageWidth, ImageHeight, 0, ImageHeight, LinearGradientPartsColorsLength);
        int[] LinearGradientPartsColors_3= 
            _LinearGradientPartsColorsFromImage(Image, ImageWidth, ImageHeight, ((ImageWidth - 1) > 0) ? (ImageWidth - 1) : 0, ImageHeight, LinearGradientPartsColorsLength);
            
        for (int i= 0; i < LinearGradientPartsColorsLength; i++)
        {
            int ColorA= ColorHelper.GetSmoothColor(0.5f, LinearGradientPartsColors_2[i], LinearGradientPartsColors_3[i]);
            LinearGradientPartsColors_1[i]= ColorHelper.GetSmoothColor(0.5f, ColorA, LinearGradientPartsColors_1[i]);
        }
        
        return LinearGradientPartsColors_1;
    }
    
    /**
     * Image 500×300 gives PartSize 30, radius 15 and a 16×10 grid of 160 parts, each taking the
     * pixel at (15 + 30g, 15 + 30i) at 0.7 opacity. Returns null when the image's smaller side is
     * under PartCount pixels.
     */
    private DiffuseParts[] CalculationDiffusePartsColors(Bitmap Image, int ImageWidth, int ImageHeight, int ImageCenterX, int ImageCenterY, int ImageMinSize, int AABBSize)
    {
        int PartSize= ImageMinSize / PartCount;
        if (PartSize <= 0)
        {
            return null;
        }
        
        int PartRadius= (int)(PartSize * 0.5f);
        
        int HorizontallyCount= ImageWidth / PartSize;
        int VerticallyCount= ImageHeight / PartSize;
        if ((HorizontallyCount <= 0) || (VerticallyCount <= 0))
        {
            return null;
        }
        
        int DiffusePartsLength= HorizontallyCount * VerticallyCount;
        DiffuseParts[] DiffusePartsArray= new DiffuseParts[DiffusePartsLength];
        
        // AABBSize / PartCount is integer division before widening to float, e.g. 9600 / 10 = 960,
        // so drawn parts sit on a 960-unit grid starting at 480.
        float _PartSize= AABBSize / PartCount;
        float _PartRadius= _PartSize * 0.5f;
        
        int Count= 0;
        
        int PixelX;
        int PixelY;
        int Color;
        int[] Colors;
        DiffuseParts DiffuseParts= null;
        
        float X;
        float Y= _PartRadius;
        PixelY= PartRadius;
        
        for (int i= 0; i < VerticallyCount; i++)
        {
            X= _PartRadius;
            PixelX= PartRadius;
            
            for (int g= 0; g < HorizontallyCount; g++)
            {
                Color= Image.getPixel(PixelX, PixelY);
                Color= ColorHelper.ChangeColorOpacity(Color, 0.7f);
                Colors= new int[2];
                Colors[0]= Color;
                DiffuseParts= new DiffuseParts(X, Y, _PartRadius * PartScale, Colors, null);
                
                DiffusePartsArray[Count]= DiffuseParts;
                Count++;
                
                X+= _PartSize;
                PixelX+= PartSize;
            }
            
            Y+= _PartSize;
            PixelY+= PartSize;
        }
        
        return DiffusePartsArray;
    }
    
    /**
     * Recomputes geometry for a new view size and repositions the existing parts in place, without
     * resampling the image. Relies on ImageWidth and ImageHeight saved by the bitmap overload or
     * by Set.
     */
    public void SetAnimator(final int ViewWidth, final int ViewHeight)
    {
        final int MaxSize= Math.max(ViewWidth, ViewHeight);
        AABBScale= 5.0f;
        final int AABBSize= (int)(MaxSize * AABBScale);
        AABBWidth= AABBSize;
        AABBHeight= AABBSize;
        RectSize= GetR(ViewWidth, ViewHeight);
        RectWidth= RectSize;
        RectHeight= RectSize;
        SetSpeed(AnimationDuration * 1000);

        AnimationX= 0;
        AnimationY= (AABBHeight * 0.5f) - (RectHeight * 0.5f);
        SpaceSize= RectSize * 0.5f;
        
        if (BackgroundParts != null)
        {
            BackgroundParts.Init(AABBWidth, AABBHeight, 0, 0, 0, AABBHeight);
        }
        
        if (DiffusePartsList != null)
        {
            DiffuseParts[] DiffusePartsArray= DiffusePartsList;
            
            float _PartSize= AABBSize / PartCount;
            float _PartRadius= _PartSize * 0.5f;
            
            int ImageMinSize= Math.min(ImageWidth, ImageHeight);
            
            int PartSize= ImageMinSize / PartCount;
            if (PartSize <= 0)
            {
                return;
            }
            
            int HorizontallyCount= ImageWidth / PartSize;
            int VerticallyCount= ImageHeight / PartSize;
            if ((HorizontallyCount <= 0) || (VerticallyCount <= 0))
            {
                return;
            }
            
            int DiffusePartsLength= HorizontallyCount * VerticallyCount;
            // Repositioning stops if the grid worked out from the saved image size no longer
            // matches the stored array; the gradient has already been re-initialised by then.
            if (DiffusePartsLength != DiffusePartsArray.length)
            {
                return;
            }
            
            int Count= 0;
        
            DiffuseParts DiffuseParts= null;
        
            float X;
            float Y= _PartRadius;
        
            for (int i= 0; i < VerticallyCount; i++)
            {
                X= _PartRadius;
            
                for (int g= 0; g < HorizontallyCount; g++)
                {
                    DiffuseParts= DiffusePartsArray[Count];
                    // Parts are visited in the same row-major order the builder used, so each
                    // keeps its sampled colour and only its centre and radius change.
                    DiffuseParts.Init(X, Y, _PartRadius * PartScale);
                
                    Count++;
                
                    X+= _PartSize;
                }
            
                Y+= _PartSize;
            }
        }
    }
    
    /**
     * The order sets layering: the gradient fills first, then each diffuse part is blended over
     * it.
     */
    public void Draw(Canvas Canvas, Paint Paint)
    {
        if (BackgroundParts != null)
        {
            BackgroundParts.Draw(Canvas, Paint, null);
        }
        
        if (DiffusePartsList != null)
        {
            for (DiffuseParts DiffuseParts :  DiffusePartsList)
            {
                DiffuseParts.Draw(Canvas, Paint, null);
            }
        }
    }
    
    /**
     * Negated offset of the moving rect inside the box.
     */
    public float GetCalculationAnimationDrawX()
    {
        return -1 * AnimationX;
    }
    
    public float GetCalculationAnimationDrawY()
    {
        return -1 * AnimationY;
    }
    
    /**
     * Distance is the gap between the box side and the rect side, e.g. round(9600 − 2202.9) = 7397
     * for a 40000 ms duration.
     */
    public void SetSpeed(int Duration)
    {
        float MinAABBSize= Math.min(AABBWidth, AABBHeight);
        float MinRectSize= Math.min(RectWidth, RectHeight);
        
        int Abs= Math.round(Math.abs(MinAABBSize - MinRectSize));
        Speed= GetSpeed(Abs, Duration);
    }
    
    /**
     * Inside the first SpaceSize of travel, speed scales with AnimationX / SpaceSize, so at X = 0
     * a Speed of 10 becomes max(1, 10 × 1/1101) = 1. Near the far edge it scales by the remaining
     * room AABBWidth − (X + RectWidth). Elsewhere it is the full Speed, and it never drops below
     * 1.
     */
    public float GetVariableSpeedByWidth()
    {
        if (AnimationX < SpaceSize)
        {
            float VariableSpeed= Math.max(1, AnimationX) / Math.max(1, SpaceSize);
            return Math.max(1, (Speed * VariableSpeed));
        }
        else
        {
            float _Width= AABBWidth - SpaceSize;
            float _RectWidth= AnimationX + RectWidth;
            if (_RectWidth > _Width)
            {
                float Width= (AABBWidth - _RectWidth);
                float VariableSpeed= Math.max(1, Width) / Math.max(1, SpaceSize);
                return Math.max(1, (Speed * VariableSpeed));
            }
        }
        return Speed;
    }
    
    /**
     * Same slowdown as the width version, measured on Y against the top and bottom edges.
     */
    public float GetVariableSpeedByHeight()
    {
        if (AnimationY < SpaceSize)
        {
            float VariableSpeed= Math.max(1, AnimationY) / Math.max(1, SpaceSize);
            return Math.max(1, (Speed * VariableSpeed));
        }
        else
        {
            float _Height= AABBHeight - SpaceSize;
            float _RectHeight= AnimationY + RectHeight;
            if (_RectHeight > _Height)
            {
                float Height= (AABBHeight - _RectHeight);
                float VariableSpeed= Math.max(1, Height) / Math.max(1, SpaceSize);
                return Math.max(1, (Speed * VariableSpeed));
            }
        }
        return Speed;
    }
    
    /**
     * Puts the rect back at its starting spot if it has left the box, e.g. after the box shrank.
     */
    public void OutOfRectReset()
    {
        if (!IsInAABB(0, 0, (int)AABBWidth, (int)AABBHeight, 
            (int)AnimationX, (int)AnimationY, (int)RectWidth, (int)RectHeight))
        {
            AnimationX= 0;
            AnimationY= (AABBHeight * 0.5f) - (RectHeight * 0.5f);
        }
    }
    
    /**
     * The X move is tested against the old Y and the Y move against the possibly updated X. An
     * axis that would leave the box is not moved; its direction flips, so the next frame heads
     * back.
     */
    public void CalculationAnimation()
    {
        OutOfRectReset();
        
        float ClampDrawX= AnimationX;
        float ClampDrawY= AnimationY;
        
        if (DirectionMovementX == Direction_Positive)
        {
            ClampDrawX+= GetVariableSpeedByWidth();
        }
        else if (DirectionMovementX == Direction_Negative)
        {
            ClampDrawX-= GetVariableSpeedByWidth();
        }
        
        if (DirectionMovementY == Direction_Positive)
        {
            ClampDrawY+= GetVariableSpeedByHeight();
        }
        else if (DirectionMovementY == Direction_Negative)
        {
            ClampDrawY-= GetVariableSpeedByHeight();
        }
        
        if (IsInAABB(0, 0, (int)AABBWidth, (int)AABBHeight, 
            (int)ClampDrawX, (int)AnimationY, (int)RectWidth, (int)RectHeight))
        {
            AnimationX= ClampDrawX;
        }
        else
        {
            DirectionMovementX= (DirectionMovementX == Direction_Positive) ? Direction_Negative : Direction_Positive;
        }
        
        
        if (IsInAABB(0, 0, (int)AABBWidth, (int)AABBHeight, 
            (int)AnimationX, (int)ClampDrawY, (int)RectWidth, (int)RectHeight))
        {
            AnimationY= ClampDrawY;
        }
        else
        {
            DirectionMovementY= (DirectionMovementY == Direction_Positive) ? Direction_Negative : Direction_Positive;
        }
    }
    
    private boolean IsInAABB(float AABBX, float AABBY, float AABBWidth, float AABBHeight, 
        float RectX, float RectY, float RectWidth, float RectHeight)
    {
        return IsInAABB((int)AABBX, (int)AABBY, (int)AABBWidth, (int)AABBHeight, 
            (int)RectX, (int)RectY, (int)RectWidth, (int)RectHeight);
    }
    
    /**
     * Containment test, edges included: true only when the rect lies wholly inside or on the
     * border of the box.
     */
    private boolean IsInAABB(int AABBX, int AABBY, int AABBWidth, int AABBHeight, 
        int RectX, int RectY, int RectWidth, int RectHeight)
    {
        int AABBA= AABBX;
        int AABBB= AABBY;
        int AABBC= AABBX + AABBWidth;
        int AABBD= AABBY + AABBHeight;
        
        int RectA= RectX;
        int RectB= RectY;
        int RectC= RectX + RectWidth;
        int RectD= RectY + RectHeight;
        
        return (AABBA <= RectA) && (AABBB <= RectB) && (AABBC >= RectC) && (AABBD >= RectD);
    }
    
    private float GetR(float Width, float Height)
    {
        return (float)Math.sqrt((Width * Width) + (Height * Height));
    }
    
    /**
     * Divides the distance by Duration / (1000 / RefreshRate), which equals Duration × RefreshRate
     * / 1000, and returns the step per refresh.
     */
    private float GetSpeed(int Value, int Duration)
    {
        return (Value / (Duration / (1000.0f / AnimationUtils.RefreshRate)));
    }
}
