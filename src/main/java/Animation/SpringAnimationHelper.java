/*
 * Holds one spring per axis and switches each one between two presets by speed, for use by a
 * Scroller built with springs.
 */
package Animation;

public class SpringAnimationHelper 
{
	public SpringAnimation SpringAnimationX;
	public SpringAnimation SpringAnimationY;
	//半径
	private final double Range = 67;
		
	public SpringAnimationHelper()
	{
		SpringAnimationX = new SpringAnimation();
		SpringAnimationX.AllowsOverdamping = false;
		SpringAnimationX.Damping = 1000;
		SpringAnimationX.Stiffness = 1000;
		SpringAnimationX.Mass = 8;
		SpringAnimationX.Init();
		
		SpringAnimationY = new SpringAnimation();
		SpringAnimationY.AllowsOverdamping = false;
		SpringAnimationY.Damping = 1000;
		SpringAnimationY.Stiffness = 1000;
		SpringAnimationY.Mass = 8;
		SpringAnimationY.Init();
	}
	
	public void Calculate(SpringAnimation Animation, int Velocity, int MinVelocity, int MaxVelocity) 
	{
		// Above 2000 in magnitude the spring is underdamped (Beta 6, Omega0 ≈ 15.8) and
		// overshoots; otherwise Init caps the heavy damping into a critical curve with no
		// overshoot.
		if(Math.abs(Velocity) > 2000)
		{
			Animation.AllowsOverdamping = true;
			Animation.Damping = 12;
			Animation.Stiffness = 248.5;
			Animation.Mass = 1; 
		}

		else
		{
			Animation.AllowsOverdamping = false;
			Animation.Damping = 1000;
			Animation.Stiffness = 1000;
			Animation.Mass = 8;
		}
			
		// Must follow the field writes, since GetInterpolation uses the Beta and frequencies
		// computed here.
		Animation.Init();
	}
	
	public void Calculate(int XVelocity, int YVelocity, int MinVelocity, int MaxVelocity) 
	{
		Calculate(SpringAnimationX, XVelocity, MinVelocity, MaxVelocity);	
		Calculate(SpringAnimationY, YVelocity, MinVelocity, MaxVelocity);
	}
}
