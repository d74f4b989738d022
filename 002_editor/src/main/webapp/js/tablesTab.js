/* tablesTab: placeholder for the component's script (the editor front end is not part of this project) */
