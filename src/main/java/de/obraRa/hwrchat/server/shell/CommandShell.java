package de.obraRa.hwrchat.server.shell;

import de.blackshark.debugger.Debugger;
import de.obraRa.hwrchat.server.shell.commands.ClearCommand;
import de.obraRa.hwrchat.server.shell.commands.HelpCommand;
import de.obraRa.hwrchat.server.shell.commands.QuitCommand;
import de.obraRa.hwrchat.server.shell.interfaces.ICommandActivate;
import de.obraRa.hwrchat.server.shell.model.Command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A simple command shell inside an SWT window: a read-only log and an input
 * field. Commands are registered with {@link #defineCommand} and executed when
 * their input is entered. An example:
 * 
 * <code>
 * String[] command = { "ping" };
 * defineCommand(command, "ping pong", false, new ICommandActivate() {
 *      public String Activate(Object[] pParameter) {
 *          return "pong"; }
 *   });
 * </code>
 * 
 * A command part may only contain letters, digits and the characters '<' and
 * '>'. A command is rejected if an already defined command has the same
 * number of parts and all its plain (letter/digit) parts are the same.
 * 
 * The returned text of an executed command is appended to the log.
 * Other parts of the server can write to the log with {@link #write(String)}.
 */
public class CommandShell {
	/**
	 * All commands are in a list
	 */
	private List<Command> _commands = new ArrayList<Command>();
	/**
	 * Definition of the frame which takes the shell and the console
	 */
	private Shell _parent;
	/**
	 * Start string for each command line 
	 */
	private String _commandStart	= "> ";
	/**
	 * Definition of the console  (uneditable field)
	 */
	private Text _logText;
	/**
	 * the entire log as a String
	 */
	private String _log;
	/**
	 * the field for entering commands
	 */
	private Text _inputText;
	/**
	 * set by quit; the window is disposed after the current command
	 */
	private boolean _isDisposed;
	/**
	 * List of command entries as aid for Up-Key inputs
	 */
	private List<String> _lastInputs = new ArrayList<String>();
	
	/**
	 * constructor without a title
	 * @param pParent
	 */
	public CommandShell( Shell pParent){
		_parent = pParent;
		initialize("");
	}
	
	/**
	 * constructor with a title
	 * @param pParent
	 * @param pTitle
	 */
	public CommandShell( Composite pParent, String pTitle){
		// pParent must be a Shell; any other Composite fails here with a ClassCastException.
		_parent = (Shell)pParent;
		initialize( pTitle );
	}
	
	/**
	 * initialization of the shell - defines the standard commands and builds the view
	 * @param pTitle
	 */
	private void initialize( String pTitle){
		Debugger.print(this, "init go");

		////////////////////////////////////////////////////////////////
		Debugger.print(this, "init commands go");
		
		// help command entry
		defineCommand(new String[]{ "help"},
				"Shows all possible commands", false,
				new HelpCommand(this));

		// clear command entry
		defineCommand(new String[]{ "clear"},
				"Clear the log", false,
				new ClearCommand(this));

		// quit command entry
		defineCommand(new String[]{ "quit"},
				"Quit the shell", false,
				new QuitCommand(this));

		Debugger.print(this, "init commands ok");
		
		////////////////////////////////////////////////////////////////
		Debugger.print(this, "init view go");
			
		////////////////////
		// window creation
		
		// Config frame size
		_parent.setSize(500, 300);

		// Config title name
		setTitle(pTitle);

		// background colour - black
		_parent.setBackground(new Color(_parent.getDisplay(), new RGB(0, 0, 0)));

		// configuration of the subject division
		GridLayout marginLayout	= new GridLayout();
		marginLayout.numColumns	= 1;
		marginLayout.marginHeight	= 13;
		marginLayout.marginWidth	= 10;
		_parent.setLayout(marginLayout);

		///////////////////
		// log
		_logText					= new Text(_parent, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.NO_BACKGROUND);
		_logText.setForeground(new Color(_parent.getDisplay(),255,255,255));
		_logText.setBackground(new Color(_parent.getDisplay(), new RGB(0, 0, 0)));
		_logText.setLayoutData(new GridData(GridData.FILL,GridData.FILL,true,true,1,1));
		_logText.setEditable(false);
		// The log always ends with the prompt. _log holds the full text, and the widget is always
		// rewritten from it, never appended to.
		_logText.setText(_commandStart);
		_log						= _commandStart;

		////////////////////
		// input text
		_inputText					= new Text(_parent, SWT.SINGLE | SWT.BORDER | SWT.NO_BACKGROUND);
		_inputText.setForeground(new Color(_parent.getDisplay(),255,255,255));
		_inputText.setBackground(new Color(_parent.getDisplay(), new RGB(0, 0, 0)));
		_inputText.setLayoutData(new GridData(GridData.FILL,0,true,false,1,1));
		_inputText.setSize(_parent.getSize().x,22);
		_inputText.setFocus();

		Debugger.print(this, "init view listener go");
		
		///////////////////////
		// keyboard listener
		_inputText.addKeyListener(new KeyListener() {
			@Override
			public void keyReleased(KeyEvent pE) {
			}
			@Override
			public void keyPressed(KeyEvent pE) {
			// Only the newest entry is recalled, so pressing up again gives the same line.
			if( pE.keyCode == SWT.ARROW_UP &&  _lastInputs.size() > 0) {
				_inputText.setText(_lastInputs.get(_lastInputs.size() - 1));
			}

			// Empty input is ignored: it is not stored, not echoed and not executed.
			if (pE.keyCode == SWT.CR && !_inputText.getText().isEmpty()) {
				_lastInputs.add(_inputText.getText());
				// The order matters. The input is echoed first, then the command output is added,
				// then a fresh prompt, so each output sits between its input line and the next
				// prompt.
				_log += _inputText.getText();
				_log += "\n";
				executeCommand(_inputText.getText());
				_log += _commandStart;

				_logText.setText(_log);

				_inputText.setText("");
				_logText.setFocus();
				// Moves the caret past the end so the log scrolls to the newest line. Focus goes
				// back to the input right after.
				_logText.setSelection(_log.split("").length * 2);
				_inputText.setFocus();

				// Quit only sets the flag. Disposing here, after the widgets were updated, keeps
				// the calls above from running on disposed widgets.
				if( _isDisposed )
					_parent.dispose();
			}
		}
	});

		Debugger.print(this, "init view listener ok");
		
	Debugger.print(this, "init view ok");

	}


	/**
	 * executes every matching command and appends its output to the log
	 * @param pCommand input
	 */
	private void executeCommand(String pCommand) {
		Debugger.print(this, "use command go");

		boolean commandFound = false;
		// Every matching command runs, not just the first, and their outputs are joined in
		// definition order.
		for(Command c: _commands) {
			if( c.match(pCommand) ) {
				// The whole input is split at single spaces, so two spaces in a row give an empty
				// part.
				String input = c.CommandActivate(pCommand.split(" "));
				// Output is appended as is, so commands end their text with "\n" themselves.
				_log += input;
				commandFound = true;
			}
		}
		if( !commandFound) 	{
			Debugger.info(this, "command not found");
			_log += "ERROR - Command not found";
			_log += "\n";
		}
		Debugger.print(this, "use command ok");

	}

	/**
	 * sets the title of the shell
	 * @param pTitle
	 */
	public void setTitle( final String pTitle) {
		_parent.setText(pTitle);
	}

	/**
	 * define a command - possible execution of the command IS primarily set up via ICommandActivate
	 * @param pCommand Which command is available
	 * @param pDescription what does this command ...
	 * @param pIgnoreCase Spelling of the command 
	 * @param pCommandActivate what to execute 
	 * @return true if the command was accepted, false otherwise
	 */
	public boolean defineCommand( String[] pCommand, String pDescription, boolean pIgnoreCase, ICommandActivate pCommandActivate) {
		Debugger.print(this,"define command go");

		// validieren
		for(String command : pCommand) {

			// Empty parts also pass. Spaces never do, so each part is one word.
			if(!command.matches("[<>a-zA-Z0-9]*") ){
				System.out.println("Format not valid");
				return false;
			}
		}

		for(Command command : _commands) {
			boolean equals = true;
			// search for commands that are identical
			if(pCommand.length == command.getCommand().length ) {
				for(int xIndex = 0; xIndex < pCommand.length; xIndex++) {
					// only plain parts are compared
					if(pCommand[xIndex].matches("[a-zA-Z0-9]*") && 
							command.getCommand()[xIndex].matches("[a-zA-Z0-9]*") ) {
						if( !pCommand[xIndex].equals(command.getCommand()[xIndex])) {
							// set deviation = yes 
							equals = false;
						}
					}
				}
				// no deviation, reject command
				if(equals) {
					Debugger.info(this, "command not accept");
					Debugger.print(this, "define command '" + Arrays.toString(pCommand) + "' ok");
					return false;
				}
			}
		}
		// append the new command
		_commands.add(new Command(pCommand, pDescription, pIgnoreCase, pCommandActivate ));
		Debugger.info(this, "command accept");
		Debugger.print(this, "define command ok");
		return true;
	}

	/**
	 * Clearing the shell
	 */
	public void clear() {
		// Also called by ClearCommand during executeCommand. The key listener then appends the
		// prompt, so the log shows only "> ".
		_log ="";
		_logText.setText(_log);
	}


	/**
	 * marks the shell to be disposed after the current command
	 */
	public void dispose() {
		_isDisposed = true;
	}

	/**
	 * @return all defined commands
	 */
	public List<Command> getCommands() {
		// This is the live list, not a copy, and HelpCommand reads it directly.
		return _commands;
	}

	/**
	 * write some text to the console
	 * @param pOut
	 */
	public void write(final String pOut) {
		// Can be called from other threads, because the change runs later on the UI thread via
		// asyncExec. Once the display is disposed, the text is dropped.
		if( _parent.getDisplay().isDisposed() )
			return;

		_parent.getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				// The log ends with the prompt, so the text starts on a new line: "> " becomes ">
				// \nhello\n> ".
				_log +="\n";
				_log += pOut;
				_log +="\n";
				_log += _commandStart;

				_logText.setText(_log);

			}
		});
	}
}
