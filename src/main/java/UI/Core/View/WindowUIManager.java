package UI.Core.View;

/**
 * WindowUI管理器
 * 
 ********************************************/
public class WindowUIManager {
}
