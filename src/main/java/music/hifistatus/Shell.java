package music.hifistatus;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Runs commands through a root shell started with "su".
 */
public class Shell
{
	public static boolean IsRoot = false;
	
	/********************
	 *  执行shell命令
	 ********************/
	public static Object[] exec(String cmd)
	{
		// Result slots: [0] Integer exit code (-1 on exception), [1] Boolean exit code was 0, [2]
		// String output or error text.
		Object[] Results = new Object[3];

		Process process = null;
		DataOutputStream outputStream = null;

		try
		{
			process = Runtime.getRuntime().exec("su");

			outputStream = new DataOutputStream(process.getOutputStream());
			
			// The command and then "exit" go to su's stdin; without "exit" waitFor would not
			// return.
			outputStream.writeBytes(cmd + "\n");
			outputStream.flush();
			
			outputStream.writeBytes("exit\n");
			outputStream.flush();

			// The output is read before the wait, so a command that writes more than the pipe
			// holds is not left blocked while this waits for it to end.
			Results[2] = getOutput(process);
			int ExitNumber = process.waitFor();

			Results[0] = ExitNumber;
			Results[1] = (ExitNumber == 0) ? true : false;
		}
		catch (Exception E)
		{
			Results[0] = -1;
			Results[1] = false;
			Results[2] = E + E.getStackTrace().toString();
		}
		finally
		{
			try
			{
				if (outputStream != null)
				{
					outputStream.close();
				}
				// process is still null if su could not be started; the resulting exception is
				// swallowed here.
				process.destroy();
			} 
			catch (Exception E)
			{}
		}

		return Results;
	}

	private static String getOutput(Process process) throws IOException, InterruptedException
	{
		// Stdout is read to its end, which comes when the command ends; stdout is kept on
		// success, stderr is read instead otherwise.
		InputStream InputStream = process.getInputStream();

		BufferedReader BufferedReader = new BufferedReader(new InputStreamReader(InputStream));
		String Line = null;
		StringBuffer Result = new StringBuffer();
		while ((Line = BufferedReader.readLine()) != null)
		{
			Result.append(Line).append("\n");
		}
		boolean IsSuccessful = (process.waitFor() == 0) ? true : false;
		if (!IsSuccessful)
		{
			BufferedReader.close();
			Result.setLength(0);
			BufferedReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			while ((Line = BufferedReader.readLine()) != null)
			{
				Result.append(Line).append("\n");
			}
		}
		if (Result.length() > 0)
		{
			// Drops the final newline. trim() then strips any remaining surrounding whitespace
			// too.
			Result.deleteCharAt(Result.length() - 1);
		}
		BufferedReader.close();

		return Result.toString().trim();
	}
}
